/*
 * Shows a dialog for switching each backend service between production and staging URLs and
 * between HTTPS and HTTP. Every change is saved to preferences at once. On creation it loads the
 * saved override map, or the UrlStore defaults when nothing is saved. A header holds two switches
 * that apply a setting to every service, and a RecyclerView lists one row per service with its own
 * switches. Header bulk changes and row changes both edit the shared services map and then save
 * the whole map as JSON.
 */
package melnevex.lib.debug.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import melnevex.lib.AppResources;
import melnevex.lib.debug.DebugSettings;
import melnevex.lib.debug.dialog.model.DebugOverride;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.preferences.SettingsHolder;

public class ServiceUrlDialog extends DialogFragment {

    private RecyclerView recyclerView;
    private LinearLayout headerLayout;
    private SwitchCompat httpsSwitch;
    private SwitchCompat productionSwitch;

    private LinearLayout serviceList;

    private View rootView;

    private UrlAdapter adapter;

    /**
     * Keyed by each entry's key. Adapter positions index this map's value iteration order, so the
     * set of keys must not change while rows are shown.
     */
    private HashMap<String, DebugOverride> services = new HashMap<>();

    // True while a row is being bound, so switch callbacks don't re-notify the adapter
    private boolean updating = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadEntries runs before setupViews because the adapter reads services for its item count
        // as soon as it is attached.
        rootView = inflater.inflate(AppResources.Layout.dialog_service_url, container);

        loadEntries();
        bindViews();
        setupViews();

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Switch service URL");
        return dialog;
    }

    private void bindViews() {
        recyclerView = (RecyclerView) this.rootView.findViewById(AppResources.Id.recycler_service_url);
        // The header switches are placed inside this layout_header container rather than added to
        // the RecyclerView.
        serviceList = (LinearLayout) this.rootView.findViewById(AppResources.Id.layout_header);
    }

    private void setupViews() {
        // Setup layout manager for the recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        // Setup adapter
        adapter = new UrlAdapter();
        recyclerView.setAdapter(adapter);

        // Setup the header layout
        headerLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(AppResources.Layout.header_service_url, null);
        httpsSwitch = (SwitchCompat) headerLayout.findViewById(AppResources.Id.switch_all_https);
        productionSwitch = (SwitchCompat) headerLayout.findViewById(AppResources.Id.switch_all_production);
        // Both switches are checked before their listeners are attached, so the initial state does
        // not start a bulk rewrite and save of every entry.
        productionSwitch.setChecked(true);
        httpsSwitch.setChecked(true);
        httpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Applies the choice to every service and relabels the switch to show the current
                // mode.
                if (isChecked) {
                    enableHttps();
                    buttonView.setText("HTTPS");
                } else {
                    enableHttp();
                    buttonView.setText("HTTP");
                }
                if (!updating) adapter.notifyDataSetChanged();
            }

        });

        productionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enableProduction();
                    buttonView.setText("Production");
                } else {
                    enableStaging();
                    buttonView.setText("Staging");
                }
                if (!updating) adapter.notifyDataSetChanged();
            }
        });

        // Clearing first keeps the container to a single header.
        serviceList.removeAllViews();
        serviceList.addView(headerLayout);
    }

    /**
     * Maps a service key to the production or development URL from ApiUrls. For example, the
     * account key with production false returns getAccountDevUrl(). The https flag plays no part
     * here.
     */
    private String resolveUrl(String key, boolean production) {
        String url;

        switch (key) {
            case "key_debug_url_account_service":
                url = production ? ApiUrls.getAccountProdUrl() : ApiUrls.getAccountDevUrl();
                break;
            case "key_debug_url_catalog_service":
                url = production ? ApiUrls.getMeCatalogUrl() : ApiUrls.getMeCatalogDevUrl();
                break;
            case "key_debug_url_shopv4_service":
                url = production ? ApiUrls.getShopV4ProdUrl() : ApiUrls.getShopV4DevUrl();
                break;
            case "key_debug_url_userapi_service":
                url = production ? ApiUrls.getMeUserUrl() : ApiUrls.getMeUserDevUrl();
                break;
            case "key_debug_url_userlibrary_service":
                url = production ? ApiUrls.getUserLibraryProdUrl() : ApiUrls.getUserLibraryDevUrl();
                break;
            case "key_debug_url_store_service":
                // The store, book service, message and account detail services have one URL, so
                // the production flag has no effect for them.
                url = ApiUrls.getStoreUrl();
                break;
            case "key_debug_url_bookservice_service":
                url = ApiUrls.getBookServiceUrl();
                break;
            case "key_debug_url_messageapi_service":
                url = ApiUrls.getMessageUrl();
                break;
            case "key_debug_url_audiocatalog_service":
                url = production ? ApiUrls.getAuCatalogUrl() : ApiUrls.getAuCatalogDevUrl();
                break;
            case "key_debug_url_useraccountdetail_service":
                url = ApiUrls.getAccountDetailUrl();
                break;
            case "key_debug_url_payment_redeem_googleplay":
                url = production ? ApiUrls.getPaymentProdUrl() : ApiUrls.getPaymentDevUrl();
                break;
            default:
                // Any key not listed shows this text in the row instead of a URL.
                url = "url not available";
        }

        return url;
    }

    private void loadEntries() {
        // When preferences hold a non-empty map, that map is used. Otherwise the defaults are
        // copied in by reference, so later flag changes also change the DebugOverride objects held
        // in UrlStore's static map.
        if (SettingsHolder.DebugUrlPreferences.load().isEmpty()) {
            services.clear();
            services.putAll(DebugSettings.UrlStore.getEntries());
        } else {
            services.clear();
            services = SettingsHolder.DebugUrlPreferences.load();
        }
    }

    /**
     * Putting each entry back under its own key replaces the value without changing the map size,
     * so row positions stay valid.
     */
    private void enableHttps() {
        for (DebugOverride service : services.values()) {
            service.setHttps(true);
            services.put(service.getKey(), service);
            saveEntries();
        }
        if (!updating) adapter.notifyDataSetChanged();
    }

    private void enableHttp() {
        for (DebugOverride service : services.values()) {
            service.setHttps(false);
            services.put(service.getKey(), service);
            saveEntries();
        }
        if (!updating) adapter.notifyDataSetChanged();
    }

    private void enableProduction() {
        for (DebugOverride service : services.values()) {
            service.setProduction(true);
            services.put(service.getKey(), service);
            saveEntries();
        }
        if (!updating) adapter.notifyDataSetChanged();
    }

    private void enableStaging() {
        for (DebugOverride service : services.values()) {
            service.setProduction(false);
            services.put(service.getKey(), service);
            saveEntries();
        }
        saveEntries();
        if (!updating) adapter.notifyDataSetChanged();
    }

    /**
     * Serialises the whole map on every call; it needs the fragment to be attached, since it uses
     * getActivity() as the context.
     */
    private void saveEntries() {
        String json = toJson(services);
        SettingsHolder.DebugUrlPreferences.save(getActivity(), json);
    }

    private String toJson(HashMap<String, DebugOverride> map) {
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, DebugOverride>>() {}.getType();
        return gson.toJson(map, type);
    }

    /**
     * Parses JSON produced by toJson back into a key-to-override map, using the same TypeToken.
     */
    private HashMap<String, DebugOverride> fromJson(String json) {
        Gson gson = new Gson();
        gson.fromJson(json, new TypeToken<HashMap<String, DebugOverride>>() {}.getType());
        return gson.fromJson(json, new TypeToken<HashMap<String, DebugOverride>>() {}.getType());
    }

    /**
     * Shows one row for each entry in services, in the order the map's values iterate.
     */
    public class UrlAdapter extends RecyclerView.Adapter<UrlAdapter.UrlViewHolder> {

        @Override
        public UrlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.item_service_url, parent,false);
            return new UrlViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final UrlViewHolder holder, final int position) {
            updating = true;

            // The position picks the entry by iteration order; for example, position 2 binds the
            // third value the HashMap yields.
            Object[] array = services.values().toArray();
            final DebugOverride service = (DebugOverride) array[position];

            // Setting default title
            holder.titleText.setText(service.getTitle());
            // Show the URL of the selected environment
            String url = resolveUrl(service.getKey(), service.isProduction());
            // The URL shown depends only on the key and the production flag.
            holder.urlEdit.setText(url);

            // The recycled holder may still carry a listener bound to another position. Clearing
            // it before setChecked stops that listener from firing and writing the value into the
            // wrong entry.
            holder.httpsSwitch.setOnCheckedChangeListener(null);
            holder.httpsSwitch.setChecked(service.isHttps());
            holder.httpsSwitch.setText(service.isHttps() ? "isHttps" : "isHttp");
            holder.httpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The entry is looked up again by position when the switch is tapped. This
                    // relies on the map's keys being unchanged since the row was bound.
                    DebugOverride updated = (DebugOverride) services.values().toArray()[position];
                    if (isChecked) {
                        buttonView.setText("isHttps");
                    } else {
                        buttonView.setText("isHttp");
                    }
                    updated.setHttps(isChecked);
                    services.put(updated.getKey(), updated);
                    saveEntries();
                    // Rebinding the row refreshes its labels from the saved state.
                    if (!updating) notifyItemChanged(position);
                }
            });
            holder.productionSwitch.setOnCheckedChangeListener(null);
            holder.productionSwitch.setChecked(service.isProduction());
            holder.productionSwitch.setText(service.isProduction() ? "isProduction" : "isStaging");
            holder.productionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    DebugOverride updated = (DebugOverride) services.values().toArray()[position];
                    if (isChecked){
                        buttonView.setText("isProduction");
                    } else {
                        buttonView.setText("isStaging");
                    }
                    updated.setProduction(isChecked);
                    services.put(updated.getKey(), updated);
                    saveEntries();
                    // Rebinding runs resolveUrl again, so the row's URL text switches to the other
                    // environment.
                    if (!updating) notifyItemChanged(position);
                }
            });

            // Cleared at the end of binding so that later user taps do notify the adapter.
            updating = false;
        }

        @Override
        public int getItemCount() {
            // The count follows services, and services only changes size when loadEntries runs.
            return services.size();
        }

        /**
         * Holds the row's views, found once when the holder is created, so binding does not have
         * to search the layout again.
         */
        public class UrlViewHolder extends RecyclerView.ViewHolder {

            public AppCompatTextView titleText;
            public SwitchCompat productionSwitch;
            public SwitchCompat httpsSwitch;
            public AppCompatEditText urlEdit;

            public UrlViewHolder(View itemView) {
                super(itemView);

                titleText = (AppCompatTextView) itemView.findViewById(AppResources.Id.text_title);
                productionSwitch = (SwitchCompat) itemView.findViewById(AppResources.Id.switch_production);
                httpsSwitch = (SwitchCompat) itemView.findViewById(AppResources.Id.switch_https);
                urlEdit = (AppCompatEditText) itemView.findViewById(AppResources.Id.edit_url);
            }

        }
    }
}
