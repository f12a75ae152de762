/*
 * Shows the codes of the user's follows in a plain list and opens a widget list link for a tapped
 * row. Each onStart starts the spice manager and asks for the follows again. A success replaces
 * the local list, hands it to FollowManager and refills the adapter; a failure leaves the shown
 * rows as they were. Rows are filled from follows in order, so a tapped position indexes straight
 * into follows.
 */
package melnevex.libv3.ui.following;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.GetUserFollowRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.utilities.FollowManager;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * What the user follows for one content type: book categories, authors and publishers for books,
 * magazine categories and publishers for magazines. The list comes from the server and is kept in
 * FollowManager; a tap opens the followed widget's list.
 */
public class ContentListFragment extends Fragment {

    // follow types, as FollowManager.addFollow numbers them
    private static final byte BOOK_CATEGORY = 1;
    private static final byte MAGAZINE_CATEGORY = 2;
    private static final byte AUTHOR = 3;
    private static final byte PUBLISHER = 4;

    /**
     * Started in onStart and stopped in onStop; refreshContent sends nothing outside that window.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private int contentType;
    private ShopCallback host;
    /**
     * Rows are added from this list in order, so row n always shows follows.get(n).getCode().
     */
    private List<GetUserFollowInfo> follows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public ContentListFragment() {
    }

    /**
     * The no-argument constructor leaves contentType at 0 and host null; only this one sets them.
     */
    public ContentListFragment(int contentType, ShopCallback host) {
        this.contentType = contentType;
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetUserFollowInfo follow = follows.get(position);
                ShopLinkHandler.openLink(AppConfig.scheme + "://widget/list?id=" + follow.getCode(), follow.getCode(), null, 0,
                        getActivity(), spiceManager, contentType, false);
            }
        });
        // Fills the new adapter from the follows already held, so a recreated view shows the last
        // result until the refresh in onStart returns.
        showFollows();
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // Must come after start, because refreshContent returns early while the manager is not
        // started.
        refreshContent();
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Asks the server for the follows again.
     */
    public void refreshContent() {
        // Called before onStart or after onStop, nothing is requested.
        if (!spiceManager.isStarted()) {
            return;
        }
        List<Byte> types = new ArrayList<>();
        // Magazines and newspapers ask for types 2 and 4; every other content type asks for 1, 3
        // and 4.
        if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
            types.add(MAGAZINE_CATEGORY);
        } else {
            types.add(BOOK_CATEGORY);
            types.add(AUTHOR);
        }
        types.add(PUBLISHER);
        spiceManager.execute(ObServiceContext.getInstance().requestGetUserFollowInfo(types), new RequestListener<GetUserFollowRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(GetUserFollowRequestResult result) {
                // A null result or null list keeps the previous follows on screen and in
                // FollowManager.
                if (result != null && result.getResult() != null) {
                    follows = new ArrayList<>(result.getResult());
                    FollowManager.getInstance().setFollows(result.getResult());
                    showFollows();
                }
            }
        });
    }

    private void showFollows() {
        // Before onCreateView there is no adapter; onCreateView shows the held follows itself.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (GetUserFollowInfo follow : follows) {
            adapter.add(follow.getCode());
        }
        adapter.notifyDataSetChanged();
    }
}
