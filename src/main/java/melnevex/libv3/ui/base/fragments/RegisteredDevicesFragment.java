/*
 * Lists the devices registered to an account in a dialog and lets the user remove any device
 * except the one it runs on. The account is either a client passed in through setUser or the
 * logged-in session's client. onStart starts the request manager, builds the session the requests
 * run under, and calls loadDevices, whose listener fills the list through an adapter built by
 * createAdapter. Removing a row first asks for confirmation, then drops the row locally and sends
 * a removal request. A successful reply sets devicesChanged, which onDismiss passes to the
 * DismissListener. setUser and newInstance must run before onStart and view creation respectively,
 * because those read the state they set.
 */
package melnevex.libv3.ui.base.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;


import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.RequestListener;
import melnevex.lib.ookbeeme.service.ServiceClient;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.ServiceSession;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.model.device.DeviceListData;
import melnevex.lib.ookbeeme.service.account.ItemListResponse;
import melnevex.lib.ookbeeme.service.model.device.RegisteredDevice;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.preferences.NetworkUtils;
import melnevex.libv3.R;
import melnevex.libv3.service.request.RequestManager;
import melnevex.libv3.utilities.ResourceUtils;

public class RegisteredDevicesFragment extends BaseFragment {

    /**
     * Receives true only when at least one removal request reported success while the dialog was
     * open.
     */
    public static interface DismissListener {
        void onResult(boolean reload);
    }

    private View rootView;
    private FrameLayout container;

    private ListView deviceList;
    private TextView emptyText;
    private TextView listHeader;
    private ProgressBar progressBar;
    private ImageView closeButton;
    private DismissListener dismissListener;
    /**
     * Set only by a successful removal reply and never cleared, so a single success is enough to
     * make the dismiss callback ask for a reload.
     */
    private boolean devicesChanged;

    private boolean hasPresetUser;
    private ApiClient user;

    /**
     * Static, so it is shared by every instance. newInstance writes it and bindViews reads it, so
     * the latest newInstance call decides whether the manage layout is shown.
     */
    private static boolean manageMode;

    private RequestManager requestManager;

    /**
     * Each fragment owns its own manager. onStart starts it and onStop stops it, so requests are
     * only issued between those two calls.
     */
    public RegisteredDevicesFragment() {
        requestManager = new RequestManager();
    }

    /**
     * Only takes effect if called before onStart, which reads hasPresetUser to choose the session
     * and the client used by requests.
     */
    public void setUser(ApiClient user) {
        hasPresetUser = true;
        this.user = user;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        // Builds the wrapper and binds views once. Later calls return the cached wrapper, so
        // bindViews and the manageMode check run only the first time.
        if (this.container == null) {

            rootView = inflater.inflate(R.layout.fragment_registered_devices, container, false);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            this.container = new FrameLayout(getActivity());
            this.container.setLayoutParams(params);

            rootView.setClickable(true);

            bindViews(rootView);
            this.container.addView(rootView);
            return this.container;
        } else
            return this.container;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {

        Dialog dialog = null;
        // When the config flag is false, a dedicated dialog style is used. Otherwise the
        // fragment's own theme is used with the title bar removed, which must be requested before
        // the dialog gets its content.
        if (!AppConfig.useDefaultDialogStyle) {
            dialog = new Dialog(getActivity(), R.style.registered_devices_dialog);
        } else {
            dialog = new Dialog(getActivity(), getTheme());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }


        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // Set on the window attributes after either branch, so both dialog styles open and close
        // with the same animation.
        wmlp.windowAnimations = R.style.dialog_animation;


        return dialog;
    }

    @Override
    protected void onLoad() {

    }

    @Override
    protected String getScreenName() {
        return "registered-devices";
    }


    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
        requestManager.start(getActivity());

        boolean localUser = ServiceLocator.getInstance().getSession().isLoggedIn();

        // With no preset client and no logged-in session there is nothing to load. Only the
        // spinner is hidden, and neither the empty text nor the list header is shown.
        if (!hasPresetUser && !localUser) {
            progressBar.setVisibility(View.GONE);
        } else if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
        } else {

            ServiceSession<ServiceClient> manageSession = ServiceLocator.getInstance().getSession();
            // For a preset client, wraps it in a separate session named "ManageUser" with the main
            // services' configuration. The client's state is set before the session is built and
            // reset afterwards.
            if (hasPresetUser) {
                user.setState(-2);
                UserSession userSession = new UserSession("ManageUser");
                manageSession = new ServiceSession<ServiceClient>(userSession, user);
                manageSession.setConfiguration(ServiceLocator.getInstance().getServices().getConfiguration());
                user.resetState();
                userSession.setClient(user);
            }

            // Must happen before loadDevices, so the device request runs under the chosen session
            // instead of the manager's default.
            requestManager.setSession(manageSession);

            loadDevices(new RequestListener<ItemListResponse>() {
                @Override
                public void onSuccess(ItemListResponse result) {
                    // A null list and an empty list both hide the spinner and show the empty text.
                    // Only the null case returns here. An empty list falls through, so the adapter
                    // is set with zero rows and the header is still shown.
                    if (((DeviceListData) result.getData()).getList() == null || (((DeviceListData) result.getData()).getList() != null && ((DeviceListData) result.getData()).getList().size() == 0)) {
                        progressBar.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        if (((DeviceListData) result.getData()).getList() == null) {
                            return;
                        }
                    }
                    deviceList.setAdapter(createAdapter(((DeviceListData) result.getData()).getList()));
                    progressBar.setVisibility(View.GONE);
                    listHeader.setVisibility(View.VISIBLE);

                }

                @Override
                public void onFailure(ServiceError error) {
                    progressBar.setVisibility(View.GONE);
                    // A failure hides the spinner, and shows the error text in a long toast only
                    // when an error with non-null text was received.
                    if(error!=null&&error.toString()!=null)
                        ToastHelper.show(getActivity(),error.toString(),Toast.LENGTH_LONG);
                }
            });

        }
    }


    /**
     * Writes the shared static flag before constructing, so the new instance reads it when its
     * views are bound.
     */
    public static RegisteredDevicesFragment newInstance(boolean manageMode) {

        RegisteredDevicesFragment.manageMode = manageMode;
        return new RegisteredDevicesFragment();
    }

    private void loadDevices(RequestListener<ItemListResponse> listener) {
        // The session account's client is the default. A client passed to setUser replaces it, and
        // that client's user id is sent with the app code.
        ApiClient user = ServiceLocator.getInstance().getSession().getAccount().getClient();
        if (hasPresetUser) {
            user = this.user;
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getServices().getDeviceService().getDevices(user, user.getUserId(),AppConfig.appCode);
        // Runs on the manager's executor, which works only after requestManager.start in onStart.
        requestManager.getExecutor().execute(request, listener);
    }

    @Override
    public void onStop() {

        requestManager.stop();
        super.onStop();
    }

    private void bindViews(View rootView) {

        RelativeLayout manageLayout = (RelativeLayout) rootView.findViewById(R.id.manage_layout);
        // The manage layout is made visible only in manage mode. Otherwise it keeps whatever
        // visibility the layout file gives it.
        if (manageMode) {
            manageLayout.setVisibility(View.VISIBLE);
        }


        deviceList = (ListView) rootView.findViewById(R.id.device_list);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        listHeader = (TextView) rootView.findViewById(R.id.list_header);
        closeButton = (ImageView) rootView.findViewById(R.id.close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // Closing the dialog leads to onDismiss, which reports devicesChanged to the
                // listener.
                dismiss();
            }
        });
    }

    private ArrayAdapter<RegisteredDevice> createAdapter(final List<RegisteredDevice> devices) {
        // Resource id 0 and no backing list are given to ArrayAdapter. Count, item and view are
        // therefore all overridden to read the captured devices list, and removals from that list
        // show after notifyDataSetChanged.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), 0) {

            @Override
            public int getCount() {
                return devices.size();
            }

            @Override
            public Object getItem(int position) {
                return getDevice(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, so every field below is rewritten on each bind,
                // including visibilities.
                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_registered_device, null);
                }

                final RegisteredDevice device = getDevice(position);
                TextView title = (TextView) convertView.findViewById(R.id.device_title);
                TextView counterTitle = (TextView) convertView.findViewById(R.id.device_counter_title);
                TextView counter = (TextView) convertView.findViewById(R.id.device_counter);
                TextView deviceId = (TextView) convertView.findViewById(R.id.device_id);
                // A missing name shows the literal text "null" instead of an empty title.
                if (device.getName() == null)
                    title.setText("null");
                else
                    title.setText(device.getName());
                counterTitle.setVisibility(View.INVISIBLE);
                counter.setVisibility(View.INVISIBLE);
                deviceId.setText(device.getDeviceId());

                ImageView close = (ImageView) convertView.findViewById(R.id.remove_button);
                Log.d("ID", "localID " + device.getDeviceId());
                Log.d("ID", "MatchineID " + AppConfig.machineId);

                // The current device cannot remove itself
                if(device.getDeviceId().equals(AppConfig.machineId)){
                    close.setVisibility(View.GONE);
                }
                else{
                    // Explicitly shown again because a recycled row may have had its button hidden
                    // for the current device.
                    close.setVisibility(View.VISIBLE);
                }

                // The listener is replaced on each bind, so it always captures the device now
                // shown in the row, not the one the recycled row showed before.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v) {

                        Resources r = ResourceUtils.getResources(getActivity());
                        // The removal runs in the CancelCallback argument, while the
                        // ConfirmCallback argument does nothing.
                        ConfirmDialogs.show(getActivity(), true, r.getString(R.string.remove_device_title), r.getString(R.string.remove_device_message), r.getString(R.string.remove_device_ok), r.getString(R.string.remove_device_cancel), true, true, new ConfirmDialogs.CancelCallback() {
                            @Override
                            public void onClick() {
                                // The row is removed from the local list before the server
                                // answers. It stays gone even if the request fails, though
                                // devicesChanged is then left unset.
                                devices.remove(device);
                                removeDevice(device);
                                // When the last row is removed, the empty text appears while the
                                // list header stays visible.
                                if (devices.size() == 0) {
                                    emptyText.setVisibility(View.VISIBLE);
                                }

                                getEventLogger().logDeviceRemoved(device.getId());
                                notifyDataSetChanged();
                            }
                        }, new ConfirmDialogs.ConfirmCallback() {
                            @Override
                            public void onClick() {

                            }
                        });


                    }
                });


                return convertView;
            }

            public RegisteredDevice getDevice(int position) {
                return devices.get(position);
            }
        };


        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        return adapter;
    }

    /**
     * Uses the same client choice as loadDevices and identifies the device by its key and type,
     * not by its displayed id.
     */
    private void removeDevice(RegisteredDevice device) {
        ApiClient user = ServiceLocator.getInstance().getSession().getAccount().getClient();
        if (hasPresetUser) {
            user = this.user;
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getServices().getDeviceService().removeDevice(user, user.getUserId(), device.getDeviceKey(), device.getDeviceType(),AppConfig.appCode);
        requestManager.getExecutor().execute(request, new RequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // A false result or a failure leaves the flag unchanged, so earlier successes are
                // kept.
                if (result) {
                    devicesChanged = true;
                }
            }

            @Override
            public void onFailure(ServiceError error) {

            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener is optional. When it is set, it learns whether any removal succeeded during
        // this dialog.
        if (dismissListener != null) {
            dismissListener.onResult(devicesChanged);
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
