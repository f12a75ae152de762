/*
 * Every position method walks the sections in order, subtracting each section's size (its rows
 * plus one header) until the position falls inside one. View types put headers at 0 and give each
 * section a block of types after the previous sections' blocks, so the list never hands a header
 * view to a section row or one section's view to another.
 */
package melnevex.lib.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of titled sections: each section is a header row, drawn by the header adapter at the
 * section's index, followed by the rows of the section's own adapter. Headers cannot be clicked.
 * A change in any section adapter is passed on to the list.
 */
public class SectionAdapter extends BaseAdapter {

    /**
     * Headers alone use type 0, because getItemViewType starts section types at 1; isEnabled
     * relies on this.
     */
    private static final int TYPE_SECTION_HEADER = 0;

    /**
     * The header of section i is this adapter's item i, so captions must reach it in the same
     * order as the sections.
     */
    private final ArrayAdapter<String> headers;
    private final List<String> captions = new ArrayList<String>();
    private final List<Adapter> sections = new ArrayList<Adapter>();
    /**
     * Forwards a section's change or invalidation to this adapter's observers, so the list
     * recounts positions.
     */
    private final DataSetObserver sectionObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public SectionAdapter(Context context, ArrayAdapter<String> headers) {
        this.headers = headers;
    }

    public void addSection(String caption, Adapter adapter) {
        headers.add(caption);
        captions.add(caption);
        sections.add(adapter);
        adapter.registerDataSetObserver(sectionObserver);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Example: sections with 2 and 3 rows have sizes 3 and 4; position 0 is the first caption,
        // 3 the second caption, and 5 becomes 2 after the first section, giving row index 1 of the
        // second. Past the end gives null.
        for (int i = 0; i < sections.size(); i++) {
            Adapter adapter = sections.get(i);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return captions.get(i);
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        // An empty section still counts its header row.
        int total = 0;
        for (Adapter adapter : sections) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers plus every section's types, so the highest type getItemViewType can
        // return is this count minus one.
        int total = 1;
        for (Adapter adapter : sections) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: sections with 1 and 2 view types give type 1 to the first section's rows and
        // types 2 and 3 to the second's.
        int type = 1;
        for (Adapter adapter : sections) {
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // sectionIndex picks this section's header view; convertView is passed on unchanged,
        // relying on the list to offer only a view of the same type.
        int sectionIndex = 0;
        for (Adapter adapter : sections) {
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return headers.getView(sectionIndex, convertView, parent);
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
            sectionIndex++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when rows are added before it.
        return position;
    }
}
