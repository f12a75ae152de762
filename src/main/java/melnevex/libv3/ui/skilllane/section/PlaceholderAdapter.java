/*
 * Binder for an empty section: it reports zero rows, and when asked for a holder it creates a
 * plain, content-free View from the stored context.
 */
package melnevex.libv3.ui.skilllane.section;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class PlaceholderAdapter extends com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder {

    private Context context;

    /**
     * Takes the context first, unlike the other section binders, which take the parent adapter
     * first.
     */
    public PlaceholderAdapter(Context context, com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter parentAdapter) {
        super(parentAdapter);
        this.context = context;
    }

    static class PlaceholderHolder extends RecyclerView.ViewHolder {
        public PlaceholderHolder(View view) {
            super(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((PlaceholderHolder) holder, i);
    }

    public PlaceholderHolder createHolder(ViewGroup parent) {
        View view = new View(context);
        return new PlaceholderHolder(view);
    }

    @Override
    public int getItemCount() {
        // Zero rows, so this binder never occupies a list position.
        return 0;
    }

    /**
     * Nothing to bind, since the placeholder view has no content.
     */
    public void bindHolder(PlaceholderHolder holder, int i) {

    }
}
