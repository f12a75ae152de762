/*
 * Shows audiobook names in a ListView under a header and opens a tapped audiobook through a new
 * ShopLinkHandler on the fragment's SpiceManager, with widgetId as the source. Items arrive
 * through the constructor or setItems; showItems copies their names into the adapter once
 * onCreateView has built it, so items set earlier appear when the view is made. Each fill that
 * reaches the adapter reports onLoadFinished to the settings.
 */
package melnevex.libv3.ui.browse.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.libv3.BrowseSettings;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * The audiobooks of one chosen browse entry (its audio widget), under the entry's name. A tap
 * opens the audiobook's detail.
 */
public class AudioFragment extends Fragment {

    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private List<AudioBookInfo> items = new ArrayList<>();
    private AudioBookInfo selected;
    private String widgetId;
    private BrowseSettings settings;
    private ArrayAdapter<String> adapter;
    private ListView listView;

    public AudioFragment() {
    }

    public AudioFragment(List<AudioBookInfo> items, AudioBookInfo selected, String widgetId, int contentType, int viewType, boolean twoPane, BrowseSettings settings, int position) {
        // A null list keeps the empty default.
        if (items != null) {
            this.items = items;
        }
        this.selected = selected;
        this.widgetId = widgetId;
        this.settings = settings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(getActivity());
        // The header falls back to widgetId when no entry was selected.
        header.setText(selected != null ? selected.getName() : widgetId);
        root.addView(header);
        listView = new ListView(getActivity());
        // The adapter holds names only; the click handler maps a position back to items, which
        // works because showItems adds the names in items order.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new handler per tap, bound to this fragment's activity and SpiceManager.
                new ShopLinkHandler(getActivity(), spiceManager).openItem(items.get(position), widgetId);
            }
        });
        root.addView(listView);
        showItems();
        return root;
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
        // Null becomes an empty list, so showItems can always iterate.
        this.items = items == null ? new ArrayList<AudioBookInfo>() : items;
        showItems();
    }

    /**
     * Scrolls back to the top, as for a newly chosen entry.
     */
    public void resetView() {
        // Before onCreateView there is no list to scroll.
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    private void showItems() {
        // Before the view exists nothing is shown and no load is reported; onCreateView calls this
        // again later.
        if (adapter == null) {
            return;
        }
        // Clearing first makes each call replace the rows instead of appending to them.
        adapter.clear();
        for (AudioBookInfo item : items) {
            adapter.add(item.getName());
        }
        adapter.notifyDataSetChanged();
        if (settings != null) {
            settings.onLoadFinished();
        }
    }
}
