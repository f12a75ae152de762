/*
 * Shows search suggestions in a dropdown list and narrows them by a case-insensitive prefix match.
 * The filter scans a reversed copy of the starting list, made once in the constructor, then
 * replaces the adapter's list with the matches, which getView reads through items. getCount caps
 * the rows at five once a filter pass has produced five or more matches.
 */
package melnevex.libv3.ui.search2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import melnevex.libv3.R;

public class SearchSuggestionAdapter extends ArrayAdapter<String> {

    private ArrayList<String> items;
    /**
     * Full reversed snapshot that is never changed after construction, so each pass searches every
     * original suggestion even after items has been narrowed.
     */
    private ArrayList<String> reversedItems;
    /**
     * Latest filter result list, kept even when empty; only getCount reads it, for its size.
     */
    private ArrayList<String> filteredItems;

    Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((String) resultValue);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;
            // A null constraint returns empty results with null values, which publishResults
            // treats as no change.
            if (constraint != null) {

                // A new list on every filter pass, so earlier matches never pile up.
                ArrayList<String> matches = new ArrayList<>();

                for (String s : reversedItems) {

                    // Prefix test on lowercased strings, so "Har" matches "harbour"; matches keep
                    // the reversed order.
                    if (s.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        matches.add(s);
                    }
                }

                filterResults = new FilterResults();
                filterResults.values = matches;
                filterResults.count = matches.size();
            } else {
                filterResults = new FilterResults();
            }

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<String> array = (ArrayList<String>) results.values;
            if (array != null) {
                filteredItems = array;
            }

            // With zero matches the shown list is kept. clear and add change the list given to the
            // constructor, which is items, so getView shows the matches.
            if (results != null && results.count > 0) {
                clear();
                for (String s : array) {
                    add(s);
                }

                notifyDataSetChanged();
            }

        }
    };

    public SearchSuggestionAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.search_suggestion_item, items);
        this.items = items;
        // Reversal works on a shallow copy, so items keeps its original order.
        this.reversedItems = (ArrayList<String>) this.items.clone();
        Collections.reverse(this.reversedItems);
        this.filteredItems = new ArrayList<>();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have to inflate it.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.search_suggestion_item, null);
        }

        // leave the view unbound when the position is outside the list
        if (items == null || (items.size() == 0 && items.size() < position) || (items.size() == 0 && position == 0) || items.size() == position || (items.size() < position)) {
            return v;
        }


        String item = items.get(position);


        if (!TextUtils.isEmpty(item)) {
            TextView itemName = (TextView) v.findViewById(R.id.suggestionText);
            if (itemName != null) {
                itemName.setText(item);
            }
        }

        return v;

    }


    @Override
    public Filter getFilter() {
        return filter;
    }


    @Override
    public int getCount() {
        // Three matches give items.size(), here 3; seven matches give 5. Before any filtering
        // filteredItems is empty, so the whole list is counted.
        return (filteredItems != null && filteredItems.size() < 5) ? items.size() : 5;
    }
}
