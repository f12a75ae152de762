/*
 * Shows a storage-usage screen for downloaded content: a header with used and free space, a
 * storage limit slider, delete preferences and a clear-cache button, above a list of downloaded
 * items that can be filtered by category, pinned or deleted. Subclasses supply the header views,
 * the storage manager, the menu and the delete and readiness checks. onCreateView inflates the
 * layout once, and bindHeader wires the header and starts the first load through syncStorageLimit.
 * Loaded items flow through onUsageItemsLoaded into per-category lists, and applyCategoryFilter
 * copies one of them into visibleItems, which backs the list adapter. Limits are kept per user in
 * preferences and mirrored into the static limit fields of StorageManager.
 */
package melnevex.lib.v3.storage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Executors;

import melnevex.lib.R;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ui.download.SizeCallback;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.preferences.StorageManager;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.data.adapter.usagestorage.ReadDownloadedBookListener;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;

/**
 * Abstract base for the storage screen; the hooks below are called while views are built, items
 * are deleted and the fragment is shown as a dialog.
 */
abstract public class StorageUsageBaseFragment extends BaseFragment {
    
    /**
     * Called once, when the list has no header yet; the returned holder must expose every header
     * view that bindHeader reads.
     */
    public abstract StorageHeaderHolder createHeader(Context context);
    
    /**
     * Called after the user confirms a delete; true makes the fragment drop the item from allItems
     * before reloading.
     */
    public abstract boolean isItemRemovable(UsageItemTarget item);
    
    /**
     * Source of the used-size reads, pin state, free bytes and the stored limit that every load
     * and slider update depends on.
     */
    public abstract StorageManager getStorageManager();
    
    /**
     * Checked only in show(FragmentTransaction, String) to choose the fallback dialog theme.
     */
    public abstract boolean isStorageReady();
    
    /**
     * May return null, in which case the toolbar gets no menu.
     */
    public abstract MenuConfig getMenuConfig();
    
    
    /**
     * Built in initViews over visibleItems, so any change to that list shows after a
     * notifyDataSetChanged call.
     */
    private UsageListAdapter adapter;
    private ListView listView;
    /**
     * Wraps the inflated layout; once set, onCreateView returns it again instead of inflating a
     * new layout.
     */
    private FrameLayout containerLayout;
    private TextView usedSizeText, freeText, totalText, limitText, emptyView;
    private SeekBar totalSeekBar, limitSeekBar;
    private LinearLayout loadingLayout;
    private SwitchCompat askBeforeDeleteSwitch, autoDeleteSwitch;
    
    /**
     * freeSpaceBytes holds the total reported by the last size calculation, and limitBytes holds
     * the limit in bytes taken when the clear button was pressed; the two are compared in
     * onSizeCalculated.
     */
    private long freeSpaceBytes, limitBytes;
    private View rootView;
    
    /**
     * Menu resource id plus the action to run for each menu item id; an id of -404 means no menu
     * is inflated.
     */
    public class MenuConfig {
        private int menuId = -404;
        
        /**
         * The given map's entries are copied into this config's own map, so later changes to the
         * caller's map do not reach the toolbar.
         */
        public MenuConfig(int menuId, LinkedHashMap<Integer, com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void>> menuActions) {
            this.menuId = menuId;
            this.menuActions.clear();
            this.menuActions.putAll(menuActions);
        }
        
        
        /**
         * Keyed by menu item id; LinkedHashMap keeps the order in which entries were put.
         */
        LinkedHashMap<Integer, com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void>> menuActions = new LinkedHashMap<>();
    }
    
    /**
     * allItems starts with the placeholder from createSummaryTarget followed by the loaded items;
     * the category lists and allUsageItems are rebuilt from it on each load.
     */
    private List<UsageItemTarget> allItems = new ArrayList<>();
    /**
     * The list the adapter shows; it is cleared and refilled from one category list on each
     * filter.
     */
    private List<UsageItemTarget> visibleItems = new ArrayList<>();
    private List<UsageItemTarget> allUsageItems = new ArrayList<>();
    private List<UsageItemTarget> magazineItems = new ArrayList<>();
    private List<UsageItemTarget> bookItems = new ArrayList<>();
    private List<UsageItemTarget> audioItems = new ArrayList<>();
    private List<UsageItemTarget> disneyItems = new ArrayList<>();
    
    
    /**
     * Spinner positions line up with categoryNames, and selectedCategoryIndex records the last
     * selected position.
     */
    private Spinner categorySpinner;
    private List<String> categoryNames;
    /**
     * Filled from resources in onCreate; applyCategoryFilter matches the selected name against
     * these strings to pick a list.
     */
    private String allCategoryName = "";
    private String bookCategoryName = "";
    private String magazineCategoryName = "";
    private String audioCategoryName = "";
    private String disneyCategoryName = "";
    private int selectedCategoryIndex = 0;
    /**
     * False while a load is running and set true once items arrive, so the "No Contents" toast
     * shows only after real data.
     */
    private boolean hasLoadedData = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resource strings need a context, so the names are read here rather than where the fields
        // are declared.
        super.onCreate(savedInstanceState);
        allCategoryName = getResources().getString(R.string.storage_category_all);
        bookCategoryName = getResources().getString(R.string.storage_category_book);
        magazineCategoryName = getResources().getString(R.string.storage_category_magazine);
        audioCategoryName = getResources().getString(R.string.storage_category_audio);
        disneyCategoryName = getResources().getString(R.string.storage_category_disney);
        // Built only when still null, so the category list keeps its five entries in this order if
        // onCreate runs again on the same instance.
        if (categoryNames == null) {
            categoryNames = new ArrayList<>();
            categoryNames.add(allCategoryName);
            categoryNames.add(bookCategoryName);
            categoryNames.add(magazineCategoryName);
            categoryNames.add(audioCategoryName);
            categoryNames.add(disneyCategoryName);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
    }
    
    @Override
    protected String getScreenName() {
        // Name reported by trackScreenView from onStart.
        return "storage-usage";
    }
    
    @Override
    protected void setupTracking() {
    
    }
    
    @Override
    public void update(Observable observable, Object o) {
    
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the cached container on later calls, so the header, listeners and list binding
        // set up by initViews are done once per fragment instance.
        View view = containerLayout;
        if (containerLayout == null) {
            view = inflater.inflate(R.layout.fragment_storage_usage, container, false);
            rootView = view;
            initViews(view);
            createContainer();
            // The inflated layout becomes the only child of a full-size FrameLayout, and that
            // frame is what the fragment returns as its view.
            containerLayout.addView(view);
            
            view = containerLayout;
        }
        
        return view;
    }
    
    private void createContainer() {
        // MATCH_PARENT in both directions so the wrapper fills whatever parent the fragment is
        // placed in.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLayout = new FrameLayout(getActivity());
        containerLayout.setLayoutParams(params);
    }
    
    private void initViews(View view) {
        emptyView = (TextView) view.findViewById(R.id.storage_empty_text);
        listView = (ListView) view.findViewById(R.id.storage_usage_list);
        
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.storage_toolbar);
        
        // Both a real menu id and at least one action are required before the menu is inflated and
        // the click listener is set.
        if (getMenuConfig() != null) {
            if (getMenuConfig().menuId != -404 && getMenuConfig().menuActions != null && !getMenuConfig().menuActions.isEmpty()) {
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Looks up the action by the clicked item's id and runs it with a null
                        // result; a menu item id with no entry in the map gets no action.
                        getMenuConfig().menuActions.get(item.getItemId()).onResult(null);
                        return true;
                    }
                });
                toolbar.inflateMenu(getMenuConfig().menuId);
            }
        }
        
        
        // The title is set after the menu so that it is applied whether or not a menu was
        // inflated.
        toolbar.setTitle(getString(R.string.storage_usage_title));
        
        // The anonymous adapter sends pin and delete binding back to this fragment, so both
        // buttons act on the fragment's storage manager and lists.
        adapter = new UsageListAdapter(getActivity(), visibleItems) {
            @Override
            public void bindPinButton(final UsageItemTarget data, ImageView pinKey) {
                bindPinIcon(data, pinKey);
            }
            
            @Override
            public void bindDeleteButton(final UsageItemTarget data, UsageViewHolder holder) {
                bindDeleteClick(data, holder);
            }
        };
        // Adding the header only when none exists keeps one header even if initViews runs again;
        // the adapter is set after the header, which is the order ListView needs for headers.
        if (listView != null && listView.getHeaderViewsCount() <= 0) {
            
            StorageHeaderHolder header = createHeader(getSafeActivity());
            listView.addHeaderView(header.getRootView());
            bindHeader(header);
            
            listView.setAdapter(adapter);
        }
        
        // Starts allItems with only the placeholder until the first load replaces it.
        this.allItems.clear();
        allItems.add(createSummaryTarget());
    }
    
    /**
     * Caches the header's views into fields, restores the two switches from preferences, wires the
     * clear button and category spinner, then starts the first load via syncStorageLimit.
     */
    private void bindHeader(final StorageHeaderHolder headerHolder) {
        usedSizeText = headerHolder.getUsedSizeText();
        freeText = headerHolder.getFreeSpaceText();
        totalText = headerHolder.getTotalText();
        limitText = headerHolder.getLimitText();
        totalSeekBar = headerHolder.getTotalSeekBar();
        limitSeekBar = headerHolder.getLimitSeekBar();
        // Tints the limit bar with the accent color so it can be told apart from the read-only
        // total bar drawn with it.
        limitSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        
        loadingLayout = headerHolder.getLoadingLayout();
        usedSizeText.setText(getResources().getString(R.string.storage_used_label) + ": - ");
        askBeforeDeleteSwitch = headerHolder.getAskBeforeDeleteSwitch();
        autoDeleteSwitch = headerHolder.getAutoDeleteSwitch();
        
        // One listener serves both switches; it tells them apart by view id and saves the new
        // state under the current user's preferences.
        CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getId() == askBeforeDeleteSwitch.getId()) {
                    PreferenceHelper.getPreferences(getActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId())
                            .edit()
                            .putBoolean("key_user_storage_ask_before_delete", isChecked)
                            .apply();
                } else if (buttonView.getId() == autoDeleteSwitch.getId()) {
                    PreferenceHelper.getPreferences(getActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId())
                            .edit()
                            .putBoolean("key_user_storage_auto_delete", isChecked)
                            .apply();
                    // Only the auto-delete switch changes the header, showing or hiding the
                    // auto-delete options with it.
                    setAutoDeleteVisible(isChecked, headerHolder);
                }
                buttonView.setChecked(isChecked);
            }
        };
        
        // States are set before the listener is attached, so restoring them does not write the
        // preferences back or run the fade animation.
        askBeforeDeleteSwitch.setChecked(isAskBeforeDelete());
        autoDeleteSwitch.setChecked(isAutoDelete());
        
        askBeforeDeleteSwitch.setOnCheckedChangeListener(onCheckedListener);
        autoDeleteSwitch.setOnCheckedChangeListener(onCheckedListener);
        
        Button clearCacheButton = headerHolder.getClearCacheButton();
        
        final ProgressBar progress = headerHolder.getProgressBar();
        
        // Runs after the clear button starts a size calculation: the spinner shows on start and
        // hides when the total arrives.
        final SizeCallback sizeListener = new SizeCallback() {
            
            @Override
            public void onStart() {
                progress.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onSizeCalculated(long total) {
                // Despite its name this holds bytes: a stored limit of 600 MB gives 600 × 1048576
                // = 629145600, which is formatted into the dialog message.
                long limitMB = 1048576L * currentStorageLimitMB();
                progress.setVisibility(View.GONE);
                freeSpaceBytes = total;
                
                // Nothing is cleared unless the reported total is above the limit captured when
                // the button was pressed.
                boolean isOverSize = freeSpaceBytes > limitBytes;
                if (isOverSize) {
                    boolean isAskBeforeDelete = isAskBeforeDelete();
                    // With ask-before-delete on, a confirm dialog shows the limit and the given
                    // callback runs reloadUsage; with it off, reloadUsage runs at once.
                    if (isAskBeforeDelete) {
                        // The dialog is skipped if the fragment is no longer attached, since
                        // getActivity would then return null.
                        if (getActivity() != null) {
                            ConfirmDialogs.show(getActivity(), true, getResources().getString(R.string.storage_clear_title) + "", getResources().getString(R.string.storage_clear_message_prefix) + "" + Formatter.formatFileSize(getActivity(), limitMB) + "" + getResources().getString(R.string.storage_clear_message_suffix), getResources().getString(R.string.dialog_confirm), getResources().getString(R.string.dialog_cancel), true, true, new ConfirmDialogs.CancelCallback() {
                                @Override
                                public void onClick() {
                                    reloadUsage();
                                }
                            }, null);
                        }
                    } else {
                        reloadUsage();
                    }
                }
            }
        };
        
        View.OnClickListener onClearClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts the stored MB limit to bytes and stores it in limitBytes before the
                // calculation starts, so onSizeCalculated compares against the limit as it stood
                // on click.
                long cacheLimitBytes = 1048576L * (currentStorageLimitMB());
                limitBytes = cacheLimitBytes;
                
                StorageManager.getInstance().calculateSize(sizeListener);
            }
        };
        
        categorySpinner = headerHolder.getCategorySpinner();
        // Spinner entries come from categoryNames, so a position maps straight to
        // selectedCategoryIndex.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categoryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        
        // Declare Listener of Spinner
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection also fires when the adapter is first set, which runs a filter over the
                // lists as they stand at that time.
                selectedCategoryIndex = position;
                applyCategoryFilter();
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            
            }
        });
        
        clearCacheButton.setOnClickListener(onClearClick);
        
        // Sets the auto-delete options' visibility from the saved preference before any switch
        // change happens.
        setAutoDeleteVisible(isAutoDelete(), headerHolder);
        
        // Must run after the header fields above are set, since its load callbacks write to those
        // views.
        syncStorageLimit();
        
        setupLimitSeekBar();
    }
    
    private void applyCategoryFilter() {
        // Returns without changes when the names list is missing or the index is past its end.
        if (categoryNames == null || selectedCategoryIndex > categoryNames.size()) return;
        visibleItems.clear();
        // Chooses the list by comparing the selected name with each category name in order, so the
        // first matching branch wins; a name that matches none leaves visibleItems empty.
        if (categoryNames.get(selectedCategoryIndex).equals(allCategoryName)) {
            visibleItems.addAll(allUsageItems);
        } else if (categoryNames.get(selectedCategoryIndex).equals(bookCategoryName)) {
            visibleItems.addAll(bookItems);
        } else if (categoryNames.get(selectedCategoryIndex).equals(magazineCategoryName)) {
            visibleItems.addAll(magazineItems);
        } else if (categoryNames.get(selectedCategoryIndex).equals(audioCategoryName)) {
            visibleItems.addAll(audioItems);
        } else if (categoryNames.get(selectedCategoryIndex).equals(disneyCategoryName)) {
            visibleItems.addAll(disneyItems);
        }
        
        // The toast only appears once a load has finished, not while the first load is still
        // running.
        if (visibleItems.size() <= 0 && hasLoadedData) {
            Toast.makeText(getActivity(), "No Contents", Toast.LENGTH_SHORT).show();
        }
        
        // Needed because the adapter holds visibleItems itself, which was changed in place.
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Set in onAttach so getSafeActivity can still return an activity when getActivity is null.
     */
    private Activity attachedActivity;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedActivity = activity;
    }
    
    /**
     * Falls back in order: getActivity, then the activity stored in onAttach, then the app
     * config's current context cast to Activity, then StorageManager.topActivity; it can still
     * return null if all of these are null.
     */
    protected Activity getSafeActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            if (attachedActivity != null) {
                activity = attachedActivity;
            } else {
                activity = (Activity) AppConfigHolder.getInstance().getCurrentContext();
                if (activity == null) {
                    activity = StorageManager.topActivity;
                }
            }
        }
        return activity;
    }
    
    /**
     * Shows a progress dialog, clears unpinned selected content on a background thread, then
     * reloads the usage data and closes the dialog once the job finishes.
     */
    private void reloadUsage() {
        final ProgressDialog dialog = new ProgressDialog(getSafeActivity());
        dialog.show();
        new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<Object>()
                .doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<Object>() {
                    @Override
                    public Object doAsync() {
                        // Runs off the UI thread on a new single-thread executor, since clearing
                        // stored files can take a while.
                        StorageManager.getInstance().clearUnpinnedSelected();
                        return null;
                    }
                })
                .doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Object>() {
                    @Override
                    public void onResult(Object o) {
                        // The reload starts before the dialog is dismissed, so the list's own
                        // loading state takes over from the dialog.
                        loadUsageData();
                        dialog.dismiss();
                    }
                })
                .withExecutor(Executors.newSingleThreadExecutor())
                .create()
                .start();
    }
    
    
    /**
     * The limit bar counts MB above the minimum data limit, and the total bar shows the same limit
     * from zero, so total progress is always limit progress plus StorageManager.cacheLimitMB.
     */
    private void setupLimitSeekBar() {
        limitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: with a 500 MB minimum and limit progress 120, the total bar moves to
                // 620.
                totalSeekBar.setProgress((int) (progress + StorageManager.cacheLimitMB));
                // While dragging, the label is only redrawn on every fifth MB; the exact value is
                // written in onStopTrackingTouch.
                if (progress % 5 == 0) {
                    // StorageManager.cacheLimit is the minimum in bytes, so progress 120 with a
                    // 500 MB minimum gives 120 × 1048576 + 524288000 = 650117120 bytes, which is
                    // 620 MB.
                    long actualLimit = progress * 1048576L + StorageManager.cacheLimit;
                    limitText.setText(Formatter.formatFileSize(getSafeActivity(), actualLimit));
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Computes the final limit the same way as while dragging, so the label and total
                // bar match the saved value.
                long limitInByte = seekBar.getProgress() * 1048576L + StorageManager.cacheLimit;
                limitText.setText(Formatter.formatFileSize(getSafeActivity(), limitInByte));
                totalSeekBar.setProgress((int) (seekBar.getProgress() + StorageManager.cacheLimitMB));
                // Saves the new limit in MB, progress plus minimum, under the current user's
                // key_user_storage_limit.
                PreferenceHelper.getPreferences(getSafeActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId())
                        .edit()
                        .putInt("key_user_storage_limit", (int) (seekBar.getProgress() + StorageManager.cacheLimitMB))
                        .apply();
            }
        });
        
        // The total bar only displays values and ignores touches
        totalSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes every touch event, so the user cannot drag the total
                // bar.
                return true;
            }
        });
    }
    
    private void setAutoDeleteVisible(boolean visible, StorageHeaderHolder headerHolder) {
        LinearLayout autoDeleteContainer = headerHolder.getAutoDeleteContainer();
        if (visible) {
            // The fade-in runs only when showing; hiding is immediate with no animation.
            autoDeleteContainer.startAnimation(AnimationUtils.loadAnimation(getSafeActivity(), android.R.anim.fade_in));
            autoDeleteContainer.setVisibility(View.VISIBLE);
        } else {
            autoDeleteContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * Clamps the stored limit to free space, reads the minimum limit, then loads the downloaded
     * items and sets up the bars in two steps: once from the cached used size and once from the
     * size just read.
     */
    private void syncStorageLimit() {
        syncStorageLimitInternal();
        
        // Reads the minimum back into the static field after syncStorageLimitInternal has written
        // it; 500 is used when the preference is unset.
        StorageManager.cacheLimitMB = PreferenceHelper.getPreferences(getSafeActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId()).getLong("key_user_storage_min_data_limit", 500);
        
        getStorageManager().loadDownloadedBooks(new ReadDownloadedBookListener() {
            // storageLimitMB and limitBytes are read once when this listener is made, after the
            // clamp above, and limitBytes here shadows the fragment field of the same name.
            long usedMB, freeBytes, usedBytes, freeMB, seekMax;
            int storageLimitMB = getStorageManager().getStorageLimitMB(getSafeActivity());
            long limitBytes = storageLimitMB * 1048576L;
            
            @Override
            public void onPrepareUI() {
                // Clearing hasLoadedData keeps filter runs during loading from showing the "No
                // Contents" toast.
                hasLoadedData = false;
                listView.setEnabled(false);
                loadingLayout.setVisibility(View.VISIBLE);
                
                // Uses the used size saved by an earlier load so the bars show something before
                // the new read finishes.
                long downloadCacheUsedBytes = PreferenceHelper.getPreferences(getSafeActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId()).getLong("key_user_storage_cache_space_used", 0L);
                long downloadCacheUsedMB = (downloadCacheUsedBytes / 1048576);
                freeBytes = getStorageManager().getAvailableBytes(Environment.getExternalStorageDirectory().getPath());
                freeMB = (freeBytes / 1048576);
                // Range of the limit bar: free plus used minus the minimum. Example: 2000 MB free,
                // 300 MB used and a 500 MB minimum give a limit bar max of 1800 and a total bar
                // max of 2300 with 300 as secondary progress.
                seekMax = ((freeMB + downloadCacheUsedMB) - StorageManager.cacheLimitMB);
                
                limitSeekBar.setMax((int) seekMax);
                totalSeekBar.setMax((int) (freeMB + downloadCacheUsedMB));
                totalSeekBar.setSecondaryProgress((int) downloadCacheUsedMB);
                
                // A stored limit moves the limit bar to limit minus minimum; with the values
                // above, a 900 MB limit gives limit progress 400 and total progress 900.
                if (storageLimitMB > -1) {
                    limitSeekBar.setProgress((int) (storageLimitMB - StorageManager.cacheLimitMB));
                    totalSeekBar.setProgress((int) (limitSeekBar.getProgress() + StorageManager.cacheLimitMB));
                    limitText.setText(Formatter.formatFileSize(getSafeActivity(), limitBytes));
                } else {
                    limitText.setText(Formatter.formatFileSize(getSafeActivity(), StorageManager.cacheLimit));
                    PreferenceHelper.getPreferences(getSafeActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId()).edit().putInt("key_user_storage_limit", (int) StorageManager.cacheLimitMB).apply();
                }
                
                if (downloadCacheUsedBytes > 0L) {
                    usedSizeText.setText(Formatter.formatFileSize(getSafeActivity(), downloadCacheUsedBytes));
                } else {
                    usedSizeText.setText(getResources().getString(R.string.storage_used_label) + ": - ");
                }
                
                if (storageLimitMB == -1) {
                    PreferenceHelper.getPreferences(getSafeActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId()).edit().putInt("key_user_storage_limit", (int) StorageManager.cacheLimitMB).apply();
                }
                
                // Free space comes from the external storage directory path.
                String availableStorageInfo = Formatter.formatFileSize(getSafeActivity(), freeBytes);
                freeText.setText(availableStorageInfo);
                // The total label shows the minimum data limit in bytes, not the size of the
                // device storage.
                totalText.setText(Formatter.formatFileSize(getSafeActivity(), StorageManager.cacheLimit));
            }
            
            @Override
            public void onFinishReadData(long downloadCacheUsedBytes) {
                // Repeats the bar setup with the used size just read, replacing the cached value
                // used in onPrepareUI.
                loadingLayout.setVisibility(View.GONE);
                
                usedBytes = downloadCacheUsedBytes;
                usedMB = (downloadCacheUsedBytes / 1048576);
                // Same range formula as in onPrepareUI, now using the fresh usedMB.
                seekMax = ((freeMB + usedMB) - StorageManager.cacheLimitMB);
                
                limitSeekBar.setMax((int) seekMax);
                totalSeekBar.setMax((int) (freeMB + usedMB));
                totalSeekBar.setSecondaryProgress((int) usedMB);
                
                
                if (storageLimitMB > -1) {
                    limitSeekBar.setProgress((int) (storageLimitMB - StorageManager.cacheLimitMB));
                    totalSeekBar.setProgress((int) (limitSeekBar.getProgress() + StorageManager.cacheLimitMB));
                    limitText.setText(Formatter.formatFileSize(getSafeActivity(), limitBytes));
                } else {
                    limitText.setText(Formatter.formatFileSize(getSafeActivity(), StorageManager.cacheLimit));
                    PreferenceHelper.getPreferences(getSafeActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId()).edit().putInt("key_user_storage_limit", (int) StorageManager.cacheLimitMB).apply();
                }
                
                // The empty text is shown whenever the used size read is zero.
                if (downloadCacheUsedBytes > 0L) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                
                if (usedBytes > 0L) {
                    usedSizeText.setText(Formatter.formatFileSize(getSafeActivity(), usedBytes));
                } else {
                    usedSizeText.setText(getResources().getString(R.string.storage_used_label) + ": - ");
                }
            }
            
            @Override
            public void onFinishReadDownloadUsageItem(List<UsageItemTarget> items) {
                // Items reach the fragment here, after the data read above.
                onUsageItemsLoaded(items);
                
            }
        });
    }
    
    /**
     * Rebuilds every category list from the loaded items, sorts each in reverse of the items'
     * natural order, and re-applies the current filter; subclasses may override it but then take
     * on that rebuild.
     */
    protected void onUsageItemsLoaded(List<UsageItemTarget> items) {
        hasLoadedData = true;
        allItems.clear();
        allUsageItems.clear();
        
        magazineItems.clear();
        bookItems.clear();
        audioItems.clear();
        disneyItems.clear();
        
        // The placeholder goes back to the head of allItems; its item type is 0, so the switch
        // below adds it to no category list.
        allItems.add(createSummaryTarget());
        allItems.addAll(items);
        for (UsageItemTarget item : allItems) {
            // Type 1 items are sorted by issue type into magazine, Disney or book lists, and type
            // 2 items are audio; all placed items also go into allUsageItems, while items of any
            // other type, or type 1 items matching no branch, stay in allItems only.
            switch (item.getItemType()) {
                case 1:
                    // Magazines and newspapers share the magazine category.
                    if (item.getMagazineIssueType() == ContentType.MAGAZINE.getIntValue() || item.getMagazineIssueType() == ContentType.NEWSPAPER.getIntValue()) {
                        magazineItems.add(item);
                        allUsageItems.add(item);
                    } else if (item.getMagazineIssueType() == ContentType.DISNEYBOOK.getIntValue()) {
                        disneyItems.add(item);
                        allUsageItems.add(item);
                    } else if (item.getMagazineIssueType() == ContentType.BOOK.getIntValue() && !item.isDisney()) {
                        bookItems.add(item);
                        allUsageItems.add(item);
                    } else if (item.getMagazineIssueType() == ContentType.DISNEYBOOK.getIntValue() && item.isDisney()) {
                        disneyItems.add(item);
                        allUsageItems.add(item);
                    }
                    break;
                case 2:
                    audioItems.add(item);
                    allUsageItems.add(item);
                    break;
            }
        }
        // Sorting uses UsageItemTarget's own compareTo, and the reverse after it gives descending
        // order in every list.
        Collections.sort(magazineItems);
        Collections.sort(bookItems);
        Collections.sort(audioItems);
        Collections.sort(disneyItems);
        Collections.sort(allUsageItems);
        Collections.reverse(magazineItems);
        Collections.reverse(bookItems);
        Collections.reverse(audioItems);
        Collections.reverse(disneyItems);
        Collections.reverse(allUsageItems);
        // Refreshes visibleItems for whichever category is currently selected.
        applyCategoryFilter();
        
        
        // Re-enables the list that the load's onPrepareUI disabled.
        listView.setEnabled(true);
    }
    
    /**
     * Does nothing unless the fragment is added; otherwise clamps the stored limit against free
     * space and sets the minimum data limit to the smaller of free MB and 500, then updates both
     * static minimum fields.
     */
    private void syncStorageLimitInternal() {
        if (isAdded()) {
            long freeBytes = getStorageManager().getAvailableBytes(Environment.getExternalStorageDirectory().getPath());
            int cacheLimitMB = getStorageManager().getStorageLimitMB(getSafeActivity());
            
            long freeMB = freeBytes / 1048576;
            
            // Example: 1000 MB free, a 500 MB minimum and a stored limit of 1600 gives 1600 ≥
            // 1500, so the limit is replaced with the free MB, 1000; a stored limit of 1200 is
            // kept.
            if (cacheLimitMB >= freeMB + StorageManager.cacheLimitMB) {
                // commit writes synchronously, so the clamped limit is stored before
                // getStorageLimitMB reads it again in the load that follows.
                PreferenceHelper.getPreferences(getSafeActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId()).edit().putInt("key_user_storage_limit", (int) (freeBytes / 1048576)).commit();
            } else if (cacheLimitMB < freeMB + StorageManager.cacheLimitMB) {
                PreferenceHelper.getPreferences(getSafeActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId()).edit().putInt("key_user_storage_limit", cacheLimitMB).apply();
            }
            
            // Example: with 300 MB free the minimum becomes 300; with 800 MB free it stays at 500.
            if (freeMB < 500) {
                PreferenceHelper.getPreferences(getSafeActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId()).edit().putLong("key_user_storage_min_data_limit", freeMB).apply();
            } else {
                PreferenceHelper.getPreferences(getSafeActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId()).edit().putLong("key_user_storage_min_data_limit", 500).apply();
            }
            
            // Reads the minimum just saved and derives the byte value from it, so both static
            // fields agree: 500 MB gives 524288000 bytes.
            StorageManager.cacheLimitMB = PreferenceHelper.getPreferences(getSafeActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId()).getLong("key_user_storage_min_data_limit", 500);
            StorageManager.cacheLimit = StorageManager.cacheLimitMB * 1048576;
        }
    }
    
    /**
     * Re-reads the downloaded items after a clear or delete; unlike syncStorageLimit it only
     * updates the used size, the total bar's secondary progress and the list, not the bar ranges
     * or limit label.
     */
    public void loadUsageData() {
        getStorageManager().loadDownloadedBooks(new ReadDownloadedBookListener() {
            long freeMB, freeBytes;
            
            @Override
            public void onPrepareUI() {
                listView.setEnabled(false);
                loadingLayout.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onFinishReadData(long downloadCacheUsedBytes) {
                loadingLayout.setVisibility(View.GONE);
                
                // Despite their names these two fields hold the used size just read, in bytes and
                // in MB.
                freeBytes = downloadCacheUsedBytes;
                freeMB = (downloadCacheUsedBytes / 1048576);
                // Runs the clamp again, since clearing or deleting changes the free space the
                // limit is checked against.
                syncStorageLimitInternal();
                totalSeekBar.setSecondaryProgress((int) freeMB);
                if (freeBytes > 0L) {
                    usedSizeText.setText(Formatter.formatFileSize(getSafeActivity(), freeBytes));
                } else {
                    usedSizeText.setText(getResources().getString(R.string.storage_used_label) + ": - ");
                }
            }
            
            @Override
            public void onFinishReadDownloadUsageItem(List<UsageItemTarget> items) {
                // Spring's CollectionUtils.isEmpty is true for both null and empty lists, so
                // either case shows the empty text.
                if (org.springframework.util.CollectionUtils.isEmpty(items)) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                onUsageItemsLoaded(items);
            }
        });
    }
    
    
    /**
     * Sets the icon from the current pin state, then makes each click flip the state in the
     * storage manager.
     */
    private void bindPinIcon(UsageItemTarget data, final ImageView pinKey) {
        if (getStorageManager().isPinned(data.getPinKeyCode())) {
            pinKey.setImageDrawable(getResources().getDrawable(R.drawable.ic_storage_pinned));
        } else {
            
            pinKey.setImageDrawable(getResources().getDrawable(R.drawable.ic_storage_unpinned));
        }
        final String pinCode = data.getPinKeyCode();
        pinKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the state again after setting it, so the icon shows what the storage
                // manager recorded rather than the value requested.
                boolean isPinned = getStorageManager().isPinned(pinCode);
                getStorageManager().setPinned(pinCode, !isPinned);
                isPinned = getStorageManager().isPinned(pinCode);
                if (isPinned) {
                    pinKey.setImageDrawable(getResources().getDrawable(R.drawable.ic_storage_pinned));
                } else {
                    
                    pinKey.setImageDrawable(getResources().getDrawable(R.drawable.ic_storage_unpinned));
                }
            }
        });
    }
    
    /**
     * Builds a title for the confirm dialog from the item, then on confirm deletes it through
     * isItemRemovable and reloads.
     */
    private void bindDeleteClick(final UsageItemTarget target, UsageViewHolder holder) {
        holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            // title is a field of the listener, so it keeps its value between clicks on the same
            // button and stays as it was when no branch below sets it.
            String title;
            
            @Override
            public void onClick(View v) {
                if (target != null) {
                    // Issue types 0 and 1 take the title from the library info or the issue info;
                    // any other type uses the item's text.
                    if (target.getMagazineIssueType() == 0 || target.getMagazineIssueType() == 1) {
                        LibraryIssueInfo lib = target.getLibraryIssueInfo();
                        if (target.isLibraryItem()) {
                            ContentType type = target.getLibraryIssueInfo().getContentType();
                            
                            // Audio, book and Disney book titles are followed by the author; other
                            // library content is followed by its small title.
                            if (type.equals(ContentType.AUDIO) || type.equals(ContentType.BOOK) || type.equals(ContentType.DISNEYBOOK)) {
                                title = lib.getTitle() + " " + lib.getAuthor();
                            } else {
                                title = lib.getTitle() + " " + lib.smallTitle();
                            }
                        } else {
                            MagazineIssueInfo issueInfo = target.getIssueInfo();
                            if (issueInfo != null) {
                                title = target.getText();
                            }
                        }
                    } else {
                        title = target.getText();
                    }
                    
                    Resources r = getResources();
                    ConfirmDialogs.show(getActivity(), true, r.getString(R.string.storage_delete_title) + "", r.getString(R.string.storage_delete_message_prefix) + "" + title + "", r.getString(R.string.dialog_confirm), r.getString(R.string.dialog_cancel), true, true, new ConfirmDialogs.CancelCallback() {
                        @Override
                        public void onClick() {
                            
                            // Only a removal that the subclass reports as done takes the item out
                            // of allItems before the adapter is refreshed.
                            if (isItemRemovable(target)) {
                                allItems.remove(target);
                                adapter.refresh();
                                adapter.notifyDataSetChanged();
                                adapter.notifyDataSetInvalidated();
                            }
                            // Reloads whether or not the removal succeeded, so the sizes and lists
                            // are read fresh either way.
                            loadUsageData();
                        }
                    }, null);
                }
            }
        });
    }
    
    
    /**
     * Defaults to true when the preference is unset, so the clear flow asks first on a new
     * install.
     */
    private boolean isAskBeforeDelete() {
        return PreferenceHelper.getPreferences(getSafeActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId()).getBoolean("key_user_storage_ask_before_delete", true);
    }
    
    /**
     * Also defaults to true, so the auto-delete options start visible.
     */
    private boolean isAutoDelete() {
        return PreferenceHelper.getPreferences(getSafeActivity(), ServiceLocator.getInstance().getUserService().getCurrentUser().getUserId()).getBoolean("key_user_storage_auto_delete", true);
    }
    
    /**
     * Limit in MB as held by the storage manager; the clear flow converts it to bytes.
     */
    private int currentStorageLimitMB() {
        return getStorageManager().getStorageLimitMB(getSafeActivity());
    }
    
    // Empty placeholder item kept at the head of allItems
    private UsageItemTarget createSummaryTarget() {
        // Item type 0 and issue type 0 keep it out of every category list, and compareTo returns 0
        // so it does not change any sort.
        return new UsageItemTarget() {
            @Override
            public int getItemType() {
                return 0;
            }
            
            @Override
            public int getMagazineIssueType() {
                return 0;
            }
            
            @Override
            public LibraryIssueInfo getLibraryIssueInfo() {
                return null;
            }
            
            @Override
            public MagazineIssueInfo getIssueInfo() {
                return null;
            }
            
            @Override
            public ObAudioUserData getAudioUserData() {
                return null;
            }
            
            @Override
            public boolean isLibraryItem() {
                return false;
            }
            
            @Override
            public String getText() {
                return null;
            }
            
            @Override
            public String getDownload() {
                return null;
            }
            
            @Override
            public String getPathPic() {
                return null;
            }
            
            @Override
            public String getSizeText() {
                return null;
            }
            
            @Override
            public String getPinKeyCode() {
                return null;
            }
            
            @Override
            public String getCode() {
                return null;
            }
            
            @Override
            public List<UsageItemTarget> getListChild() {
                return null;
            }
            
            @Override
            public long getDataSizeMB() {
                return 0;
            }
            
            @Override
            public Date getDateTime() {
                return null;
            }
            
            @Override
            public boolean isDisney() {
                return false;
            }
            
            @Override
            public ActiveFormat getFormat() {
                return ActiveFormat.NONE;
            }
            
            @Override
            public int compareTo(UsageItemTarget another) {
                return 0;
            }
        };
    }
    
    @Override
    public void show(FragmentManager manager, String tag) {
        // Shows the fragment as a frameless dialog with the storage theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.StorageDialogTheme);
        super.show(manager, tag);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Lets the fragment take part in the options menu once its activity exists.
        setHasOptionsMenu(true);
    }
    
    /**
     * Orders items by date, oldest first; a pair where either date is null compares as equal.
     */
    private Comparator<UsageItemTarget> itemDateComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByDate((UsageItemTarget) o1, (UsageItemTarget) o2);
        }
        
        public int compareByDate(final UsageItemTarget dth1, final UsageItemTarget dth2) {
            if (dth1.getDateTime() != null && dth2.getDateTime() != null) {
                return dth1.getDateTime().compareTo(dth2.getDateTime());
            }
            return 0;
        }
    };
    
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Uses the fallback theme when the subclass reports storage as not ready; otherwise the
        // style already set is kept.
        if (!isStorageReady()) {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.StorageDialogFallbackTheme);
        }
        return super.show(transaction, tag);
    }
}
