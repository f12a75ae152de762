// Stand-in for DataBindAdapter from yqritc's RecyclerView-MultipleViewTypesAdapter
// (com.yqritc:recyclerview-multiple-viewtypes-adapter), which no registry serves. Only the members the app uses.
package com.yqritc.recyclerviewmultipleviewtypesadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Delegates holder creation and binding to each view type's binder, passing the position within
 * that binder.
 */
public abstract class DataBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getDataBinder(viewType).newViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int binderPosition = getBinderPosition(position);
        getDataBinder(viewHolder.getItemViewType()).bindViewHolder(viewHolder, binderPosition);
    }

    public abstract <T extends DataBinder> T getDataBinder(int viewType);

    public abstract int getBinderPosition(int position);
}
