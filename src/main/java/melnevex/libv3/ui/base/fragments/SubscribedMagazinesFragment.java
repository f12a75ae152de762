/*
 * Lists the logged-in user's magazine subscriptions, each with its name, a remaining count and an
 * auto-download switch. The auto-download choice is stored per user in SharedPreferences: the
 * magazine code is the key and the time it was enabled is the value, and the key's presence alone
 * means enabled. On start, a logged-in user's list is refreshed up to three times: from the
 * loader's held list, then, if online, from the source cache, then from an asynchronous load. Each
 * step reapplies the stored choices and notifies the adapter. The adapter reads the subscriptions
 * field at call time, so assigning a new list to the field is enough to display it.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.PreferenceHelper;
import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.data.UserSubscriptionInfo;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.task.AccountInfoLoader;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.SubscriptionCallback;
import melnevex.lib.task.SubscriptionSource;
import melnevex.lib.preferences.NetworkUtils;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;

public class SubscribedMagazinesFragment extends BaseFragment {

    private View rootView;
    private FrameLayout container;

    private ListView listView;
    private ArrayAdapter<UserSubscriptionInfo> adapter;
    /**
     * Replaced wholesale on each refresh step. The adapter's overridden methods read this field
     * directly rather than the list handed to its constructor.
     */
    private List<UserSubscriptionInfo> subscriptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,  @Nullable Bundle savedBundle) {
        // Builds and binds the view once. Later calls return the cached wrapper, keeping the same
        // adapter and list view.
        if (this.container == null) {

            this.rootView = inflater.inflate(R.layout.fragment_subscribed_magazines, container, false);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            this.container = new FrameLayout(getActivity());
            this.container.setLayoutParams(params);
            rootView.setLayoutParams(params);

            bindViews(rootView);

            this.container.addView(this.rootView);
            return this.container;
        } else
            return this.container;
    }

    @Override
    protected void onLoad() {

    }

    @Override
    protected String getScreenName() {
        return "subscribed-magazines";
    }


    private void bindViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.subscription_list);
        adapter = new ArrayAdapter<UserSubscriptionInfo>(getActivity(), 0, subscriptions) {
            @Override
            public int getCount() {
                return subscriptions.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Read from the field, so a row always comes from the latest list, even right
                // after a refresh replaced it.
                final UserSubscriptionInfo subscription = subscriptions.get(position);

                if (convertView == null) {

                    convertView = ((LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.item_subscribed_magazine, null, true);

                }

                TextView title = (TextView) convertView.findViewById(R.id.magazine_title);
                TextView urlTitle = (TextView) convertView.findViewById(R.id.remaining_text);

                Switch autoSwitch = (Switch) convertView.findViewById(R.id.auto_download_switch);

                title.setText(subscription.getMagazineName());
                // Concatenated into a String because TextView.setText with an int would treat the
                // number as a resource id.
                urlTitle.setText(subscription.getRemaining() + "");

                // Clears the old listener first. Otherwise setChecked on a recycled row would fire
                // the previous row's listener and write that magazine's preference.
                autoSwitch.setOnCheckedChangeListener(null);
                autoSwitch.setChecked(subscription.isAutoDownload());
                autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                        // Each user id gets its own preference store, so switching accounts does
                        // not carry auto-download choices over.
                        SharedPreferences preferences = PreferenceHelper.getPreferences(getActivity(), ServiceLocator.getInstance().getSession().getAccount().getClient().getUserId() + "");
                        if (!isChecked) {
                            preferences.edit().remove(subscription.getMagazineCode()).apply();
                            // The in-memory flag is also updated so that re-binding the row before
                            // the next refresh shows the new state.
                            subscription.setIsAutoDownload(false);
                        } else {
                            preferences.edit().putLong(subscription.getMagazineCode(), System.currentTimeMillis()).apply();
                            subscription.setIsAutoDownload(true);
                        }

                    }
                });

                return convertView;
            }


        };

        listView.setAdapter(adapter);
    }


    @Override
    public void onStart()
    {
        super.onStart();
        trackScreenView();
        // When not logged in, nothing loads and the list keeps its current contents, which are
        // empty on first start.
        if (ServiceLocator.getInstance().getSession().isLoggedIn())
        {
            refreshSubscriptions();
        }

    }


    private void refreshSubscriptions() {
        if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
            AccountInfoLoader loader = ApiFactory.getInstance().getAccountInfoLoader();
            subscriptions = loader.getSubscriptions();
            loadAutoDownloadState();
            adapter.notifyDataSetChanged();

            // Checks connectivity against FragmentTabs.instance rather than this fragment's
            // activity. When offline, only the loader's held list is shown.
            if (NetworkUtils.isConnected(FragmentTabs.instance)) {
                SubscriptionSource source = loader.getSubscriptionSource();
                loader.setCacheEnabled(false);
                // The cache data is cast to a raw List and shown at once, before the network load
                // below finishes.
                subscriptions = (List) source.getCache().getData();
                loadAutoDownloadState();
                adapter.notifyDataSetChanged();
                loader.loadSubscriptions(getActivity(), new SubscriptionCallback() {
                    @Override
                    public void onLoaded(List<UserSubscriptionInfo> apiListHolder) {
                        // The asynchronous result replaces the list again, and stored
                        // auto-download choices are reapplied before the adapter redraws.
                        subscriptions = apiListHolder;
                        loadAutoDownloadState();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

    }

    // A magazine is auto-downloaded when its code is stored in the user's preferences
    private void loadAutoDownloadState() {
        SharedPreferences preferences = PreferenceHelper.getPreferences(getActivity(), ServiceLocator.getInstance().getSession().getAccount().getClient().getUserId() + "");
        for (UserSubscriptionInfo subscription : subscriptions) {
            // Only whether the key exists matters here; the stored timestamp is not read.
            subscription.setIsAutoDownload(preferences.contains(subscription.getMagazineCode()));
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
