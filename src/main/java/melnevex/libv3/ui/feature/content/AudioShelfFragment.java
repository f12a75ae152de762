/*
 * Shows the audiobooks as two-line rows. The adapter holds only the names, added in items order by
 * showItems, and getView reads the price for the same position straight from items. Before
 * onCreateView the adapter is null, so setItems only stores the list and it is shown once the view
 * exists. The SpiceManager runs between onStart and onStop and serves the link handler that each
 * tap creates.
 */
package melnevex.libv3.ui.feature.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * The audio shelf of the shop stand: the audiobooks with their prices, under pull-to-refresh. A
 * tap opens the audiobook's detail.
 */
public class AudioShelfFragment extends Fragment {

    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private int contentType;
    private List<AudioBookInfo> items = new ArrayList<>();
    private ContentChangeListener changeListener;
    private ArrayAdapter<String> adapter;
    private SwipeRefreshHelper refreshHelper;

    public AudioShelfFragment() {
    }

    /**
     * The empty constructor leaves items empty, contentType at zero and no change listener.
     */
    public AudioShelfFragment(int contentType, List<AudioBookInfo> items, ContentChangeListener changeListener) {
        this.contentType = contentType;
        this.items = items;
        this.changeListener = changeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(getActivity());
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((android.widget.TextView) view.findViewById(android.R.id.text2)).setText(items.get(position).getPriceDisplay());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new handler is built for each tap around the fragment's SpiceManager, which
                // runs only between onStart and onStop.
                new ShopLinkHandler(getActivity(), spiceManager).openItem(items.get(position), "");
            }
        });
        refreshLayout.addView(listView);
        // The helper ties the pull gesture to changeListener; setUpdated later ends its spinner.
        refreshHelper = new SwipeRefreshHelper(getActivity(), refreshLayout, changeListener);
        showItems();
        return refreshLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    public void setItems(List<AudioBookInfo> items) {
        this.items = items;
        showItems();
    }

    /**
     * true ends the pull-to-refresh spinner.
     */
    public void setUpdated(boolean updated) {
        // A false value is ignored, and so is any call made before onCreateView has created the
        // helper.
        if (updated && refreshHelper != null) {
            refreshHelper.setRefreshing(false);
        }
    }

    private void showItems() {
        if (adapter == null) {
            return;
        }
        // Clearing first stops rows from piling up when the list is shown again.
        adapter.clear();
        for (AudioBookInfo item : items) {
            adapter.add(item.getName());
        }
        adapter.notifyDataSetChanged();
    }
}
