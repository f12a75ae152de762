/*
 * Presents a user's library as a shelf of typed items and starts downloads or audio playback when
 * entries are tapped. Subclasses supply UserLibraryInfo lists; addGroupItems sorts them into
 * per-type lists that are joined into items, buildGroups collects group names for the abstract
 * loadGroups, and setItems hands the result to the ShelfAction base, which reads titles, covers
 * and flags through the item accessors. Taps flow through openItem or openAudioItem into
 * downloadItem or a chained pair of audio requests, and all of these share progressItem,
 * itemPosition and downloadActive to track the single entry that shows a progress state. Listeners
 * report back to the UI thread through handlers or runOnUiThread, and four static sort groups
 * order by added, issue, title or recent-read date.
 */
package melnevex.libv3.ui.base.shelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AppSession;
import melnevex.lib.BaseIssueTask;
import melnevex.lib.DownloadManager;
import melnevex.lib.EpubIssueTask;
import melnevex.lib.PdfIssueTask;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.config.AppConfig;
import melnevex.lib.constants.ChooserMode;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.audiobook.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audiobook.AudioWidgetInfoResponse;
import melnevex.lib.ookbeeme.service.audiobook.AuthorInfoResponse;
import melnevex.lib.ookbeeme.service.audiobook.ContentFileInfo;
import melnevex.lib.ookbeeme.service.audiobook.LibraryRequestFactory;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.ui.browse.ShelfAction;
import melnevex.lib.ui.browse.SortGroup;
import melnevex.lib.ui.browse.SortType;
import melnevex.lib.ui.browse.model.ItemHolder;
import melnevex.lib.ui.browse.model.LibraryItem;
import melnevex.lib.ui.browse.model.LibraryItem.ShelfItemType;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.ui.download.ChapterCheckCallback;
import melnevex.lib.ui.download.ContentAccessCallback;
import melnevex.lib.ui.download.DownloadFlowCallback;
import melnevex.lib.ui.download.DownloadProgressListener;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.audio.AudioBookSession;
import melnevex.lib.v3.audio.AudioDownloadListener;
import melnevex.lib.v3.audio.AudioIssueTask;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioChapterInfoAdapter;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.lib.preferences.PreferenceStore;
import melnevex.lib.preferences.StorageManager;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.utilities.LibraryManager;

import org.codehaus.jackson.map.util.ISO8601DateFormat;

/**
 * Several accessors cast items to LibraryItem and their data to UserLibraryInfo without a check,
 * so a subclass must fill the shelf with such items or those casts throw ClassCastException.
 */
public abstract class ShelfFragment<T> extends ShelfAction<T> {
   /**
    * Progress value set on the audio row once the second of its two requests succeeds; the first
    * success sets 50.
    */
   private static final int MAX_PERCENT = 100;
   /**
    * Shared by every instance and filled once by the static initializer; getSortGroups returns
    * this same list, so the base's sort index selects from positions 0 to 3 in the order they are
    * added there.
    */
   private static final List<SortGroup<ItemHolder<LibraryItem>>> sortOptions = new ArrayList();
   /**
    * Tab names are static, so every instance sees the strings the latest onCreate read from
    * resources; before any onCreate they are empty strings.
    */
   protected static String defaultShelfName = "";
   protected static String bookTabName = "";
   protected static String magazineTabName = "";
   protected static String newspaperTabName = "";
   protected static String novelTabName = "";
   protected static String audioTabName = "";
   protected static String writerTabName = "";
   private String TAG = "MyShelfNewFragment";
   /**
    * Session for the audiobook most recently played; it is replaced whenever requestAudioFiles
    * starts playback, whether from the server response or from offline files.
    */
   AudioBookSession audioSession;
   /**
    * Passed to every AudioIssueTask this fragment creates, so audio downloads report back here
    * instead of through downloadListener.
    */
   AudioDownloadListener audioListener = new AudioDownloadListener() {
      @Override
      public void onStateChanged(AudioBookSession session) {
         ShelfFragment.this.refreshItems();
      }

      @Override
      public void onCompleted(AudioBookSession session) {
         // A finished audio download clears the manager's downloading flag, records the audio
         // format for the issue as present and asks the shelf to refresh.
         LibraryManager.getInstance().setDownloading(false);
         LibraryManager.getInstance().updateFormat(session.getIssueCode(), ActiveFormat.Audio, true);
         ShopStateHolder.getInstance().getCallback().refreshShelf(true, false);
      }

      @Override
      public void onCancelled(AudioBookSession session) {
      }

      @Override
      public boolean isSilent() {
         return false;
      }

      @Override
      public void onFailed(int code) {
         // Clears the loading state on the UI thread through refreshRunnable, provided the
         // activity is still alive.
         ShelfFragment.this.resetProgress();
      }
   };
   protected com.arasthel.asyncjob.AsyncJob groupAdapter;
   /**
    * The one holder this fragment shows a loading or progress state for, or null; itemPosition is
    * its adapter position and is what refreshItem receives whenever that holder changes.
    */
   ItemHolder<LibraryItem> progressItem;
   private int itemPosition;
   protected boolean refreshing = false;
   protected boolean firstLoad = true;
   /**
    * Created in the constructor, so both handlers are bound to the constructing thread's Looper;
    * the audio chapter work in requestAudioFiles is posted here and therefore runs on that thread.
    */
   Handler mainHandler;
   /**
    * Latest pending progress update; each onProgress call removes the previous one from handler
    * before posting a new one, so at most one such update waits in the queue.
    */
   private Runnable progressRunnable;
   protected LoadingDialog loadingDialog;
   /**
    * Cancelled by reload together with groupAdapter, which may be null.
    */
   protected com.arasthel.asyncjob.AsyncJob itemAdapter = new com.arasthel.asyncjob.AsyncJob();
   protected List<String> tabTitles = new ArrayList();
   /**
    * Combined list handed to setItems; addGroupItems appends the per-type lists below to it in a
    * fixed block order.
    */
   protected List<LibraryItem> items = new ArrayList();
   protected List<LibraryItem> bookItems = new ArrayList();
   protected List<LibraryItem> magazineItems = new ArrayList();
   protected List<LibraryItem> newspaperItems = new ArrayList();
   protected List<LibraryItem> audioItems = new ArrayList();
   protected List<LibraryItem> writerItems = new ArrayList();
   protected List<LibraryItem> disneyItems = new ArrayList();
   protected List<LibraryItem> skillLaneItems = new ArrayList();
   /**
    * Both are cleared by clearItems; clearItemsKeepMatching clears pendingInfos but keeps
    * libraryInfos.
    */
   protected List<UserLibraryInfo> libraryInfos = new ArrayList();
   protected List<UserLibraryInfo> pendingInfos = new ArrayList();
   /**
    * Keyed by book series name or by magazine code, as chosen in isGrouped; a non-null entry for a
    * key is what marks an item as grouped.
    */
   protected ArrayMap<String, UserLibraryGroupItemInfo> groupInfos = new ArrayMap();
   /**
    * Group members keyed the same way as groupInfos; getItemGroup copies the list stored under an
    * item's key.
    */
   protected ArrayMap<String, List<LibraryItem>> groupedItems = new ArrayMap();
   /**
    * Runs on the UI thread via resetProgress. If the tracked holder is still loading it is cleared
    * and downloadActive becomes true, which tells pending download and audio callbacks to stop;
    * otherwise downloadActive becomes false. With no tracked holder nothing changes.
    */
   private Runnable refreshRunnable = new Runnable() {
      @Override
      public void run() {
         if(ShelfFragment.this.progressItem != null) {
            if(ShelfFragment.this.progressItem.isLoading()) {
               ShelfFragment.this.progressItem.setLoading(false);
               ShelfFragment.this.progressItem.setStatusIcon(-1);
               ShelfFragment.this.refreshItem(ShelfFragment.this.itemPosition);
               ShelfFragment.this.downloadActive = true;
            } else {
               ShelfFragment.this.downloadActive = false;
            }
         }

      }
   };
   /**
    * Most recent audio request, replaced by the chapters request after the first response, so
    * resetSelection can cancel whichever one is in flight.
    */
   com.octo.android.robospice.request.SpiceRequest spiceRequest;
   UserLibraryInfo currentLibraryInfo;
   protected DownloadStyle downloadListener;
   /**
    * Lazy cache of the user's shelf assignments from the database; null means getMatchingInfos
    * reloads it on its next call.
    */
   private List<UserMatchingLibraryInfo> matchingInfos;
   /**
    * Posts progress updates; bound, like mainHandler, to the thread that built the fragment.
    */
   private Handler handler;
   /**
    * When true, in-flight work for the tracked item gives up: downloadIfNeeded's shouldContinue
    * returns false and the audio request callbacks call resetLoading instead of continuing. It is
    * set true when a loading item is tapped again, when audio access is denied or fails, or by
    * refreshRunnable.
    */
   boolean downloadActive;
   protected LibraryRequestFactory libraryService = new LibraryRequestFactory();
   Handler mainHandlerUnused;
   /**
    * Attached to each UserLibraryInfo passed to downloadItem or onItemDownload, which reports row
    * positions back through onProgress.
    */
   protected DownloadProgressListener progressListener;

   /**
    * The no-argument Handler constructor binds to the current thread's Looper and throws on a
    * thread without one, so the fragment must be constructed on a Looper thread such as the main
    * thread.
    */
   public ShelfFragment() {
      // Used by EPUB and PDF tasks. Completion marks the info complete, stores the download state
      // for the format, then refreshes the shelf on the UI thread of this fragment's activity, or
      // of StorageManager.topActivity when the fragment has no live activity.
      this.downloadListener = new DownloadStyle() {
         @Override
         public void onCompleted(DownloadState state, ActiveFormat format) {
            UserLibraryInfo info = (UserLibraryInfo)state;
            info.setComplete(true);
            ShelfFragment.this.markDownloaded(info, true, format);
            if(ShelfFragment.this.getActivity() != null && !ShelfFragment.this.getActivity().isFinishing()) {
               ShelfFragment.this.getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     ShelfFragment.this.refreshItems();
                  }
               });
            } else {
               StorageManager.topActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     ShelfFragment.this.refreshItems();
                  }
               });
            }

         }

         @Override
         public void onStarted() {
         }

         @Override
         public void onFailed() {
            ShelfFragment.this.resetProgress();
         }

         @Override
         public void onPaused(boolean paused) {
         }
      };
      this.matchingInfos = null;
      this.handler = new Handler();
      this.mainHandler = new Handler();
      // Each call replaces any pending update and posts a runnable that reads the current task's
      // DownloadState: while the cover is incomplete the cover percent is shown, then the content
      // percent, and once both are done the loading state is cleared. With no session or current
      // task only the row at position is refreshed.
      this.progressListener = new DownloadProgressListener() {
         @Override
         public void onProgress(final int position) {
            if(ShelfFragment.this.progressRunnable != null) {
               ShelfFragment.this.handler.removeCallbacks(ShelfFragment.this.progressRunnable);
            }

            ShelfFragment.this.progressRunnable = new Runnable() {
               @Override
               public void run() {
                  if(AppSession.getInstance() != null && AppSession.getInstance().getCurrentTask() != null) {
                     DownloadState state = AppSession.getInstance().getCurrentTask().getIssueInfo();
                     if(state != null) {
                        // Cover progress comes first; the downloading icon is set only when
                        // switching into the loading state, so repeated updates change just the
                        // percent.
                        if(!state.isDownloadedCover()) {
                           if(ShelfFragment.this.progressItem != null) {
                              if(!ShelfFragment.this.progressItem.isLoading()) {
                                 ShelfFragment.this.progressItem.setLoading(true);
                                 ShelfFragment.this.progressItem.setStatusIcon(ResourceIds.DrawableIds.ic_downloading);
                              }

                              ShelfFragment.this.progressItem.setProgress(state.getCurrentCoverPercent());
                              ShelfFragment.this.refreshItem(position);
                           }
                        } else if(!state.isDownloadedContent()) {
                           // Example: with the cover done and content at 42 the row shows 42; a
                           // reported value above 100 leaves the row unchanged.
                           int contentPercent = state.getCurrentContentPercent();
                           if(contentPercent <= 100 && ShelfFragment.this.progressItem != null) {
                              if(!ShelfFragment.this.progressItem.isLoading()) {
                                 ShelfFragment.this.progressItem.setLoading(true);
                                 ShelfFragment.this.progressItem.setStatusIcon(ResourceIds.DrawableIds.ic_downloading);
                              }

                              ShelfFragment.this.progressItem.setProgress(contentPercent);
                              ShelfFragment.this.refreshItem(position);
                           }
                        } else if(ShelfFragment.this.progressItem != null && ShelfFragment.this.progressItem.isLoading()) {
                           // Both parts are finished, so the icon is removed and the row redrawn
                           // once; later calls find isLoading false and skip this.
                           ShelfFragment.this.progressItem.setLoading(false);
                           ShelfFragment.this.progressItem.setStatusIcon(-1);
                           ShelfFragment.this.refreshItem(position);
                        }
                     }
                  } else {
                     ShelfFragment.this.refreshItem(position);
                  }

               }
            };
            ShelfFragment.this.handler.post(ShelfFragment.this.progressRunnable);
         }

         @Override
         public void onFinished() {
         }
      };
   }

   /**
    * Same listener and handler wiring as the no-argument constructor, after passing the activity
    * to the ShelfAction base.
    */
   public ShelfFragment(Activity activity) {
      super(activity);
      this.downloadListener = new DownloadStyle() {
         @Override
         public void onCompleted(DownloadState state, ActiveFormat format) {
            UserLibraryInfo info = (UserLibraryInfo)state;
            info.setComplete(true);
            ShelfFragment.this.markDownloaded(info, true, format);
            if(ShelfFragment.this.getActivity() != null && !ShelfFragment.this.getActivity().isFinishing()) {
               ShelfFragment.this.getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     ShelfFragment.this.refreshItems();
                  }
               });
            } else {
               StorageManager.topActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     ShelfFragment.this.refreshItems();
                  }
               });
            }

         }

         @Override
         public void onStarted() {
         }

         @Override
         public void onFailed() {
            ShelfFragment.this.resetProgress();
         }

         @Override
         public void onPaused(boolean paused) {
         }
      };
      this.matchingInfos = null;
      this.handler = new Handler();
      this.mainHandler = new Handler();
      this.progressListener = new DownloadProgressListener() {
         @Override
         public void onProgress(final int position) {
            if(ShelfFragment.this.progressRunnable != null) {
               ShelfFragment.this.handler.removeCallbacks(ShelfFragment.this.progressRunnable);
            }

            ShelfFragment.this.progressRunnable = new Runnable() {
               @Override
               public void run() {
                  if(AppSession.getInstance() != null && AppSession.getInstance().getCurrentTask() != null) {
                     DownloadState state = AppSession.getInstance().getCurrentTask().getIssueInfo();
                     if(state != null) {
                        if(!state.isDownloadedCover()) {
                           if(ShelfFragment.this.progressItem != null) {
                              if(!ShelfFragment.this.progressItem.isLoading()) {
                                 ShelfFragment.this.progressItem.setLoading(true);
                                 ShelfFragment.this.progressItem.setStatusIcon(ResourceIds.DrawableIds.ic_downloading);
                              }

                              ShelfFragment.this.progressItem.setProgress(state.getCurrentCoverPercent());
                              ShelfFragment.this.refreshItem(position);
                           }
                        } else if(!state.isDownloadedContent()) {
                           int contentPercent = state.getCurrentContentPercent();
                           if(contentPercent <= 100 && ShelfFragment.this.progressItem != null) {
                              if(!ShelfFragment.this.progressItem.isLoading()) {
                                 ShelfFragment.this.progressItem.setLoading(true);
                                 ShelfFragment.this.progressItem.setStatusIcon(ResourceIds.DrawableIds.ic_downloading);
                              }

                              ShelfFragment.this.progressItem.setProgress(contentPercent);
                              ShelfFragment.this.refreshItem(position);
                           }
                        } else if(ShelfFragment.this.progressItem != null && ShelfFragment.this.progressItem.isLoading()) {
                           ShelfFragment.this.progressItem.setLoading(false);
                           ShelfFragment.this.progressItem.setStatusIcon(-1);
                           ShelfFragment.this.refreshItem(position);
                        }
                     }
                  } else {
                     ShelfFragment.this.refreshItem(position);
                  }

               }
            };
            ShelfFragment.this.handler.post(ShelfFragment.this.progressRunnable);
         }

         @Override
         public void onFinished() {
         }
      };
   }

   /**
    * Fills the static tab names from resources, then builds tabTitles with the all tab first,
    * followed by whichever of the book, magazine, newspaper, audio, novel and video tabs the
    * FragmentTabs flags enable, in that order. Example: with only the magazine and audio flags
    * set, tabTitles becomes all, magazine, audio. The writer tab is not added here; buildGroups
    * adds or removes it.
    */
   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      Resources resources = AppConfigHolder.getInstance().getContext().getResources();
      allTabName = resources.getString(ResourceIds.StringIds.shelf_all);
      bookTabName = resources.getString(ResourceIds.StringIds.shelf_book);
      novelTabName = resources.getString(ResourceIds.StringIds.shelf_novel);
      magazineTabName = resources.getString(ResourceIds.StringIds.shelf_magazine);
      newspaperTabName = resources.getString(ResourceIds.StringIds.shelf_newspaper);
      audioTabName = resources.getString(ResourceIds.StringIds.shelf_audio);
      writerTabName = resources.getString(ResourceIds.StringIds.shelf_writer);
      videoTabName = resources.getString(ResourceIds.StringIds.shelf_video);
      defaultShelfName = resources.getString(ResourceIds.StringIds.shelf_default);
      shelfTitle = resources.getString(ResourceIds.StringIds.shelf_title);
      shelfTitleAlt = resources.getString(ResourceIds.StringIds.shelf_title);
      shelfSubtitle = resources.getString(ResourceIds.StringIds.shelf_subtitle);
      shelfCaption = resources.getString(ResourceIds.StringIds.shelf_caption);
      this.tabTitles.add(allTabName);
      if(FragmentTabs.showFeaturedTab) {
         this.tabTitles.add(bookTabName);
      }

      if(FragmentTabs.showFeaturedMagazineTab) {
         this.tabTitles.add(magazineTabName);
      }

      if(FragmentTabs.showFeaturedNewspaperTab) {
         this.tabTitles.add(newspaperTabName);
      }

      if(FragmentTabs.showFeaturedAudioTab) {
         this.tabTitles.add(audioTabName);
      }

      if(FragmentTabs.showNovelTab) {
         this.tabTitles.add(novelTabName);
      }

      if(FragmentTabs.showVideoTab) {
         this.tabTitles.add(videoTabName);
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      this.refreshItems();
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   /**
    * The column count is read again because integer resources can differ per configuration, for
    * example between orientations.
    */
   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      this.refreshItems();
      this.updateColumnCount();
   }

   @Override
   protected void initialize() {
   }

   /**
    * These overrides adapt the base's untyped calls to the LibraryItem helpers below; passing
    * anything that is not a LibraryItem throws ClassCastException.
    */
   @Override
   public boolean isDownloaded(Object item) {
      return this.isItemDownloaded((LibraryItem)item);
   }

   @Override
   public boolean isSample(Object item) {
      return this.isItemSample((LibraryItem)item);
   }

   @Override
   public String getTitle(Object item) {
      return this.getItemTitle((LibraryItem)item);
   }

   @Override
   public String getCoverUrl(Object item) {
      return this.getItemCoverUrl((LibraryItem)item);
   }

   @Override
   public boolean hasGroup(Object item) {
      return this.hasItemGroup((LibraryItem)item);
   }

   @Override
   public List getGroupItems(Object item) {
      return this.getItemGroup((LibraryItem)item);
   }

   @Override
   public String getExpireText(Object item) {
      return this.getItemExpireText((LibraryItem)item);
   }

   /**
    * Books, Disney, writer and audio items show their series name when canHaveGroup is true and
    * their own name otherwise; SkillLane items show their name, magazines and newspapers the
    * magazine name, and any other type an empty string. Example: a NONE item returns an empty
    * title.
    */
   public String getItemTitle(LibraryItem item) {
      return item.getType() != ShelfItemType.BOOK && item.getType() != ShelfItemType.DISNEY && item.getType() != ShelfItemType.WRITER && item.getType() != ShelfItemType.AUDIO?(item.getType() == ShelfItemType.SKILLLANE?((UserLibraryInfo)item.getData()).getName():(item.getType() != ShelfItemType.MAGAZINE && item.getType() != ShelfItemType.NEWSPAPER?"":((UserLibraryInfo)item.getData()).getMagazineName())):(((UserLibraryInfo)item.getData()).canHaveGroup()?((UserLibraryInfo)item.getData()).getBookSeriesName():((UserLibraryInfo)item.getData()).getName());
   }

   /**
    * Returns the expiry string prefixed with "Exp. in ", or null when the data is not a
    * UserLibraryInfo or the string is null or empty; the string is computed twice, once to test
    * and once to build the result.
    */
   public String getItemExpireText(LibraryItem item) {
      if(item.getData() instanceof UserLibraryInfo) {
         UserLibraryInfo info = (UserLibraryInfo)item.getData();
         if(!TextUtils.isEmpty(info.getDisplayStringToExpired(this.getActivity()))) {
            return "Exp. in " + info.getDisplayStringToExpired(this.getActivity());
         }
      }

      return null;
   }

   @Override
   public void loadItems() {
      this.setItems(this.items);
   }

   /**
    * Order matters: the base stores the list first, so the column count, refresh and empty-state
    * update all see the new items.
    */
   @Override
   public void setItems(List list) {
      super.setItems(list);
      this.updateColumnCount();
      this.refreshItems();
      this.updateEmptyState();
   }

   /**
    * getResources needs the fragment attached, hence the guard; on a detached or finishing
    * fragment the count is left unchanged. The video shelf, matched ignoring case, uses its own
    * column integer.
    */
   public void updateColumnCount() {
      if(this.getActivity() != null && !this.getActivity().isFinishing() && this.isAdded()) {
         if(this.getCurrentShelf().equalsIgnoreCase(videoTabName)) {
            this.setColumnCount(this.getResources().getInteger(ResourceIds.integer.shelf_columns_video));
         } else {
            this.setColumnCount(this.getResources().getInteger(ResourceIds.integer.shelf_columns));
         }

      }
   }

   /**
    * Built-in names are always present. For any other name the loop walks the matching infos and
    * returns true as soon as one's shelf name equals the current shelf, false when the list runs
    * out; the argument itself only decides which branch runs.
    */
   protected boolean hasShelf(String shelfName) {
      if(!this.isBuiltInShelf(shelfName)) {
         Iterator iterator = this.getMatchingInfos().iterator();

         do {
            if(!iterator.hasNext()) {
               return false;
            }
         } while(!this.getCurrentShelf().equals(((UserMatchingLibraryInfo)iterator.next()).getShelfName()));

         return true;
      } else {
         return true;
      }
   }

   /**
    * Download state comes from PreferenceStore for the issue code and the item's active format, so
    * the same issue can read as downloaded in one format and not in another. Non-library data or a
    * null issue code yields false.
    */
   public boolean isItemDownloaded(LibraryItem item) {
      boolean downloaded = false;
      if(item.getData() instanceof UserLibraryInfo) {
         UserLibraryInfo info = (UserLibraryInfo)item.getData();
         if(info.getIssueCode() == null) {
            downloaded = false;
         } else {
            downloaded = PreferenceStore.isDownloadComplete(this.getActivity(), info.getIssueCode(), info.getActiveFormat());
         }
      }

      return downloaded;
   }

   /**
    * Only BOOK items can be samples; for other types the sample flag is never read.
    */
   public boolean isItemSample(LibraryItem item) {
      return item.getType() == ShelfItemType.BOOK && ((UserLibraryInfo)item.getData()).isSample();
   }

   /**
    * Grouping applies only when the current sort is not by added, issue or recent date, which of
    * the four sort groups leaves title sort. Example: with sort index 2 and a book whose series
    * name has an entry in groupInfos, this returns true.
    */
   public boolean hasItemGroup(LibraryItem item) {
      String sortName = ((SortGroup)this.getSortGroups().get(this.getSortIndex())).getName();
      return !sortName.equalsIgnoreCase(SortType.SORT_DATE.toString()) && !sortName.equalsIgnoreCase(SortType.SORT_ADDED.toString()) && !sortName.equalsIgnoreCase(SortType.SORT_RECENT.toString())?(item.getData() instanceof UserLibraryInfo?this.isGrouped((UserLibraryInfo)item.getData()):false):false;
   }

   @Override
   public List<SortGroup<ItemHolder<LibraryItem>>> getSortGroups() {
      return sortOptions;
   }

   /**
    * Items without library data get an empty URL rather than null.
    */
   public String getItemCoverUrl(LibraryItem item) {
      return item.getData() instanceof UserLibraryInfo?((UserLibraryInfo)item.getData()).getCoverUrl():"";
   }

   /**
    * Items that can have a group are keyed by series name when they have one and by magazine code
    * otherwise. Example: a book in series S counts as grouped only if groupInfos holds S; an item
    * that cannot have a group returns false without a lookup.
    */
   protected boolean isGrouped(UserLibraryInfo info) {
      boolean grouped = false;
      if(info.canHaveGroup()) {
         String groupKey;
         if(info.haveBookSeriesName()) {
            groupKey = info.getBookSeriesName();
         } else {
            groupKey = info.getMagazineCode();
         }

         if(this.groupInfos.get(groupKey) != null) {
            grouped = true;
         }
      }

      return grouped;
   }

   public List<LibraryItem> getItemGroup(LibraryItem item) {
      ArrayList groupItems = new ArrayList();
      if(item.getData() instanceof UserLibraryInfo) {
         UserLibraryInfo info = (UserLibraryInfo)item.getData();
         if(item.getType() != ShelfItemType.BOOK && item.getType() != ShelfItemType.AUDIO && item.getType() != ShelfItemType.DISNEY && item.getType() != ShelfItemType.WRITER) {
            // Books, audio, writer and Disney items are grouped by series name, and magazines and
            // newspapers by magazine code. The result is always a new list, empty when there is no
            // group.
            if((item.getType() == ShelfItemType.MAGAZINE || item.getType() == ShelfItemType.NEWSPAPER) && !org.springframework.util.CollectionUtils.isEmpty((List)this.groupedItems.get(info.getMagazineCode()))) {
               groupItems.addAll(this.groupedItems.get(info.getMagazineCode()));
            }
         } else {
            List seriesItems = (List)this.groupedItems.get(info.getBookSeriesName());
            if(!org.springframework.util.CollectionUtils.isEmpty(seriesItems)) {
               groupItems.addAll(seriesItems);
            }
         }
      }

      return groupItems;
   }

   /**
    * True for the default shelf name or any current tab title; user-created shelf names return
    * false. The loop walks a copy, so changes to tabTitles during the walk do not affect it.
    */
   protected boolean isBuiltInShelf(String shelfName) {
      if(!TextUtils.equals(shelfName, defaultShelfName)) {
         Iterator iterator = (new ArrayList(this.tabTitles)).iterator();

         String title;
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            title = (String)iterator.next();
         } while(!shelfName.equals(title));

         return TextUtils.equals(shelfName, title);
      } else {
         return true;
      }
   }

   /**
    * The listener argument is not used: the sliding panel is attached to the list and its own
    * panel listener becomes the scroll panel.
    */
   @Override
   public void attachScrollListener(RecyclerView view, RecyclerView.OnScrollListener listener) {
      FragmentTabs.getSlidingPanel().attachToList(view, null);
      this.setScrollPanel(FragmentTabs.getSlidingPanel().getPanelListener());
   }

   /**
    * Starts a download from a row's download action. Items with several formats first show a
    * format picker and enqueue in its callback; others pick audio, EPUB or PDF from the item's own
    * flags. Audio tasks report to audioListener, the rest to downloadListener.
    */
   @Override
   public void onItemDownload(int position, ItemHolder holder) {
      final UserLibraryInfo info = (UserLibraryInfo)((LibraryItem)holder.getItem()).getData();
      if(LibraryManager.getInstance().hasMultipleFormats(info)) {
         LibraryManager.getInstance().showFormatPicker(this.getActivity(), info, new LibraryManager.FormatSelectListener() {
            @Override
            public void onFormatSelected(ActiveFormat format) {
               BaseIssueTask task;
               if(format.equals(ActiveFormat.Audio)) {
                  task = new AudioIssueTask(ShelfFragment.this.getActivity(), info, ShelfFragment.this.audioListener);
               } else if(format.equals(ActiveFormat.Epub)) {
                  task = new EpubIssueTask(ShelfFragment.this.getActivity(), info, ShelfFragment.this.downloadListener);
               } else {
                  task = new PdfIssueTask(ApiFactory.getInstance().getConfig().getPdfReaderConfig(), ShelfFragment.this.getActivity(), info, ShelfFragment.this.downloadListener, false);
               }

               DownloadManager.getInstance().enqueue(new DownloadItem(task.getIssueInfo().getIssueCode(), info.getContentType(), task, format), false);
            }
         }, ChooserMode.SHELF);
      } else {
         BaseIssueTask task;
         ActiveFormat format;
         if(info.isAudioType()) {
            task = new AudioIssueTask(this.getActivity(), info, this.audioListener);
            format = ActiveFormat.Audio;
         } else if(info.isEpubFormat()) {
            task = new EpubIssueTask(this.getActivity(), info, this.downloadListener);
            format = ActiveFormat.Epub;
         } else {
            task = new PdfIssueTask(ApiFactory.getInstance().getConfig().getPdfReaderConfig(), this.getActivity(), info, this.downloadListener, false);
            format = ActiveFormat.PDF;
         }

         DownloadManager.getInstance().enqueue(new DownloadItem(task.getIssueInfo().getIssueCode(), info.getContentType(), task, format), false);
      }

      // These run right after the enqueue or the picker call, so with a picker the position and
      // progress listener are set before the user chooses a format.
      info.setCurrentLibraryItemPos(position);
      info.setProgressDownloadCoverListener(this.progressListener);
   }

   /**
    * Only data that is a DownloadState has stored files to delete; other items are ignored.
    */
   @Override
   public void onItemDelete(ItemHolder holder) {
      if(((LibraryItem)holder.getItem()).getData() instanceof DownloadState) {
         StorageManager.deleteIssue(((DownloadState)((LibraryItem)holder.getItem()).getData()).getIssueCode());
      }

   }

   /**
    * Collects the distinct group names of items that may be grouped, passes them to loadGroups,
    * then shows or hides the writer tab depending on whether any writer book was seen. Books,
    * audio and writer books qualify only with a series name; other groupable types qualify without
    * one. A null or empty list returns at once and leaves the tabs unchanged.
    */
   protected void buildGroups(List<UserLibraryInfo> infos) {
      if(infos != null && infos.size() != 0) {
         ArrayList copy = new ArrayList();
         copy.addAll(infos);
         boolean hasWriterBook = false;
         ArrayList groupNames = new ArrayList();
         Iterator iterator = copy.iterator();

         while(true) {
            while(true) {
               UserLibraryInfo info;
               do {
                  if(!iterator.hasNext()) {
                     this.loadGroups(groupNames);
                     // Example: infos holding one writer book with a series and one magazine give
                     // two group names and add the writer tab if it is missing.
                     if(!this.tabTitles.contains(writerTabName) && hasWriterBook) {
                        this.tabTitles.add(writerTabName);
                     } else if(this.tabTitles.contains(writerTabName) && !hasWriterBook) {
                        // When the writer tab is about to disappear while it is showing, the first
                        // shelf is shown first so the current shelf never names a removed tab.
                        if(this.getCurrentShelf().equals(writerTabName)) {
                           this.showShelf((String)this.getShelfNames().get(0));
                        }

                        this.tabTitles.remove(writerTabName);
                     }

                     return;
                  }

                  info = (UserLibraryInfo)iterator.next();
                  if(info.isWriterBookType()) {
                     hasWriterBook = true;
                  }
               } while(!info.canHaveGroup() || (info.isBookType() || info.isAudioType() || info.isWriterBookType()) && !info.haveBookSeriesName());

               if(!groupNames.contains(info.getGroupName())) {
                  groupNames.add(info.getGroupName());
               }
            }
         }
      }
   }

   /**
    * The first matching type check wins, in the order book, magazine, newspaper, audio, writer,
    * Disney, SkillLane; an info matching none becomes a NONE item.
    */
   protected LibraryItem<UserLibraryInfo> createLibraryItem(UserLibraryInfo info) {
      return info.isBookType()?new LibraryItem(info, ShelfItemType.BOOK):(info.isMagazineType()?new LibraryItem(info, ShelfItemType.MAGAZINE):(info.isNewsPaperType()?new LibraryItem(info, ShelfItemType.NEWSPAPER):(info.isAudioType()?new LibraryItem(info, ShelfItemType.AUDIO):(info.isWriterBookType()?new LibraryItem(info, ShelfItemType.WRITER):(info.isDisney()?new LibraryItem(info, ShelfItemType.DISNEY):(info.isSkilllane()?new LibraryItem(info, ShelfItemType.SKILLLANE):new LibraryItem(info, ShelfItemType.NONE)))))));
   }

   /**
    * Sorts infos into the per-type lists and then appends those lists to items by type, so items
    * end up grouped by type rather than in input order. The lists are not cleared here, so callers
    * clear them first or earlier entries appear twice. Writer is checked before audio, unlike
    * createLibraryItem, and infos of no known type are left out of items.
    */
   protected void addGroupItems(List<UserLibraryInfo> infos) {
      if(infos != null && infos.size() != 0) {
         Iterator iterator = infos.iterator();

         while(iterator.hasNext()) {
            UserLibraryInfo info = (UserLibraryInfo)iterator.next();
            if(info.isBookType()) {
               this.bookItems.add(this.createLibraryItem(info));
            } else if(info.isMagazineType()) {
               this.magazineItems.add(this.createLibraryItem(info));
            } else if(info.isNewsPaperType()) {
               this.newspaperItems.add(this.createLibraryItem(info));
            } else if(info.isWriterBookType()) {
               this.writerItems.add(this.createLibraryItem(info));
            } else if(info.isAudioType()) {
               this.audioItems.add(this.createLibraryItem(info));
            } else if(info.isDisney()) {
               this.disneyItems.add(this.createLibraryItem(info));
            } else if(info.isSkilllane()) {
               this.skillLaneItems.add(this.createLibraryItem(info));
            }
         }

         this.items.addAll(this.bookItems);
         this.items.addAll(this.magazineItems);
         this.items.addAll(this.newspaperItems);
         this.items.addAll(this.writerItems);
         this.items.addAll(this.audioItems);
         this.items.addAll(this.disneyItems);
         this.items.addAll(this.skillLaneItems);
      }
   }

   /**
    * Clears every item list, both group maps and both info lists; the matchingInfos cache is left
    * as it is.
    */
   public void clearItems() {
      this.items.clear();
      this.bookItems.clear();
      this.disneyItems.clear();
      this.skillLaneItems.clear();
      this.magazineItems.clear();
      this.newspaperItems.clear();
      this.writerItems.clear();
      this.audioItems.clear();
      this.groupInfos.clear();
      this.groupedItems.clear();
      this.libraryInfos.clear();
      this.pendingInfos.clear();
   }

   /**
    * Returns the fragment to its first-load state: session and lists cleared, edit mode off,
    * pending async jobs cancelled, single display mode, and the empty list pushed to the base.
    * Clearing matchingInfos makes the next getMatchingInfos read the database again.
    */
   public void reload() {
      AppSession.getInstance().reset();
      this.clearItems();
      this.firstLoad = true;
      this.setEditMode(false);
      this.matchingInfos = null;
      if(this.itemAdapter != null) {
         this.itemAdapter.cancel();
      }

      if(this.groupAdapter != null) {
         this.groupAdapter.cancel();
      }

      this.setDisplayMode(ShelfAction.DisplayMode.SINGLE);
      this.setItems(this.items);
      // The writer tab is dropped and the first shelf shown, even when the writer tab was not the
      // one showing.
      if(this.tabTitles.contains(writerTabName)) {
         this.tabTitles.remove(writerTabName);
         this.showShelf((String)this.getShelfNames().get(0));
      }

   }

   /**
    * Like clearItems, but keeps groupInfos, groupedItems, libraryInfos and the matchingInfos
    * cache.
    */
   public void clearItemsKeepMatching() {
      this.items.clear();
      this.bookItems.clear();
      this.disneyItems.clear();
      this.skillLaneItems.clear();
      this.magazineItems.clear();
      this.newspaperItems.clear();
      this.writerItems.clear();
      this.audioItems.clear();
      this.pendingInfos.clear();
   }

   /**
    * Maps a display name to the matching tab name, ignoring case. The all tab is matched against
    * shelf_all_title rather than shelf_all. An unknown name leaves shelfName empty, and nothing is
    * selected then, nor when that shelf is already current.
    */
   public void selectShelfByName(String name) {
      String shelfName = "";
      if(name.equalsIgnoreCase(AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.shelf_all_title))) {
         shelfName = allTabName;
      } else if(name.equalsIgnoreCase(AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.shelf_book))) {
         shelfName = bookTabName;
      } else if(name.equalsIgnoreCase(AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.shelf_magazine))) {
         shelfName = magazineTabName;
      } else if(name.equalsIgnoreCase(AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.shelf_newspaper))) {
         shelfName = newspaperTabName;
      } else if(name.equalsIgnoreCase(AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.shelf_audio))) {
         shelfName = audioTabName;
      } else if(name.equalsIgnoreCase(AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.shelf_novel))) {
         shelfName = novelTabName;
      }

      if(!this.getCurrentShelf().equals(shelfName) && !shelfName.isEmpty()) {
         this.selectShelf(shelfName);
      }

   }

   /**
    * Loaded once from the current user's database and reused until loadMatchingInfos,
    * deleteMatchingInfos or reload replace or clear it; a current user must be signed in.
    */
   protected List<UserMatchingLibraryInfo> getMatchingInfos() {
      if(this.matchingInfos != null) {
         return this.matchingInfos;
      } else {
         this.matchingInfos = new ArrayList();
         OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getDatabaseName());
         this.matchingInfos.addAll(manager.getUserLibraryMatchingInfos());
         return this.matchingInfos;
      }
   }

   /**
    * Forces a fresh read and then lets the header reflect it.
    */
   protected void loadMatchingInfos() {
      this.matchingInfos = null;
      this.getMatchingInfos();
      this.updateHeader();
   }

   /**
    * Rebuilds the cache from the database and deletes every stored assignment whose shelf name is
    * built-in, as judged by isBuiltInShelf against the current tab titles.
    */
   protected void deleteMatchingInfos() {
      this.matchingInfos = new ArrayList();
      OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getDatabaseName());
      this.matchingInfos.addAll(manager.getUserLibraryMatchingInfos());
      Iterator iterator = this.matchingInfos.iterator();

      while(iterator.hasNext()) {
         UserMatchingLibraryInfo info = (UserMatchingLibraryInfo)iterator.next();
         if(this.isBuiltInShelf(info.getShelfName())) {
            info.deleteFromDatabase(this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getDatabaseName());
         }
      }

   }

   /**
    * Returns the string for the first enabled tab in the order book, magazine, newspaper, audio,
    * novel, or an empty string when none is enabled.
    */
   protected String getDefaultTabName() {
      return FragmentTabs.showFeaturedTab?AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.default_tab_book):(FragmentTabs.showFeaturedMagazineTab?AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.default_tab_magazine):(FragmentTabs.showFeaturedNewspaperTab?AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.default_tab_newspaper):(FragmentTabs.showFeaturedAudioTab?AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.default_tab_audio):(FragmentTabs.showNovelTab?AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.default_tab_novel):""))));
   }

   /**
    * Clears the tracked item's loading state and redraws it on the UI thread, so getActivity must
    * not be null here. Unlike refreshRunnable it leaves downloadActive false in every case.
    */
   private void resetDownloadProgress() {
      if(this.progressItem != null && this.progressItem.isLoading()) {
         this.progressItem.setLoading(false);
         this.progressItem.setStatusIcon(-1);
         this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               ShelfFragment.this.refreshItem(ShelfFragment.this.itemPosition);
            }
         });
      }

      this.downloadActive = false;
   }

   /**
    * Requests the course for the current user, shows a cancelable loading dialog and dismisses it
    * when openSkillLaneIfAvailable reports its result, whatever that result is.
    */
   protected void openSkillLaneCourse(ItemHolder<LibraryItem> holder) {
      UserLibraryInfo info = (UserLibraryInfo)holder.getItem().getData();
      ServiceLocator.getInstance().getApiManager().getSkillLaneApi().requestSkillLaneCourse(AppConfig.SKILL_LANE_CHANNEL, info.getIssueCode(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getUserId());
      final ProgressDialog dialog = ProgressDialog.show(this.getActivity(), "", this.getString(ResourceIds.StringIds.loading), false, true);
      LibraryManager.getInstance().openSkillLaneIfAvailable(info.getIssueCode(), info.getTitle(), this.getActivity(), this.getSpiceManager(), new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
         @Override
         public void onResult(Boolean result) {
            dialog.dismiss();
         }
      });
   }

   /**
    * Tapping the item that is already loading cancels it: the loading state is cleared, a matching
    * current download is removed from the queue, the selection is reset and downloadActive is set
    * so pending callbacks stop. Tapping the tracked item while idle allows a new download; tapping
    * another item first clears the old one through resetProgress. Mature content then goes through
    * the warning dialog while it is enabled.
    */
   protected void openItem(final View view, final ItemHolder<LibraryItem> holder, final int position, final DownloadStyle listener) {
      final UserLibraryInfo info = (UserLibraryInfo)holder.getItem().getData();
      if(this.progressItem != null && this.progressItem == holder) {
         if(this.progressItem.isLoading()) {
            this.progressItem.setLoading(false);
            this.progressItem.setStatusIcon(-1);
            this.refreshItem(this.itemPosition);
            // the tapped item is the one being downloaded, so take it off the queue
            if(DownloadManager.getInstance().getCurrentItem() != null && DownloadManager.getInstance().getCurrentItem().getTask().getIssueInfo().getIssueCode().equals(info.getIssueCode())) {
               BaseIssueTask task;
               ActiveFormat format;
               // The task is built with no listener only to describe the queue entry to remove;
               // EPUB items use an EPUB task and every other format a PDF task.
               if(info.isEpubFormat()) {
                  task = new EpubIssueTask(LibraryManager.currentActivity, info, null);
                  format = ActiveFormat.Epub;
               } else {
                  task = new PdfIssueTask(ApiFactory.getInstance().getConfig().getPdfReaderConfig(), LibraryManager.currentActivity, info, null, false);
                  format = ActiveFormat.PDF;
               }

               DownloadManager.getInstance().remove(new DownloadItem(info.getIssueCode(), info.getContentType(), task, format), true);
            }

            // resetSelection clears downloadActive, so it is set back to true afterwards for the
            // pending callbacks to see.
            this.resetSelection();
            this.downloadActive = true;
            return;
         }

         this.downloadActive = false;
      } else {
         this.resetProgress();
      }

      this.resetSelection();
      // Non-mature items go straight to downloadItem; mature ones need confirmation only while the
      // warning is enabled.
      if(!info.isMatureContent()) {
         this.downloadItem(view, info, holder, position, listener);
      } else if(LibrarySyncHelper.isMatureWarningEnabled(this.getActivity())) {
         Resources resources = this.getResources();
         // Both buttons turn the warning off when remember is checked. Confirm downloads; cancel
         // marks the user under age and emits AGE_CONSENT_CHANGED, which update handles by
         // requesting a reload.
         ConfirmDialogs.showConfirm(this.getActivity(), true, resources.getString(ResourceIds.StringIds.mature_content_title), resources.getString(ResourceIds.StringIds.mature_content_message), resources.getString(ResourceIds.StringIds.mature_content_confirm), resources.getString(ResourceIds.StringIds.mature_content_cancel), new ConfirmDialogs.PositiveListener() {
            @Override
            public void onClick(boolean remember) {
               if(remember) {
                  ShelfFragment.disableMatureWarning(ShelfFragment.this.getActivity());
               }

               ShelfFragment.this.downloadItem(view, info, holder, position, listener);
            }
         }, new ConfirmDialogs.NegativeListener() {
            @Override
            public void onClick(boolean remember) {
               if(remember) {
                  ShelfFragment.disableMatureWarning(ShelfFragment.this.getActivity());
               }

               LibrarySyncHelper.setUnderAge(ShelfFragment.this.getActivity(), true);
               AnalyticsNotifier.getInstance().notifyEvent(new AnalyticEvent(AnalyticEvent.AGE_CONSENT_CHANGED, null));
            }
         });
      } else {
         this.downloadItem(view, info, holder, position, listener);
      }

   }

   protected static void disableMatureWarning(Context context) {
      LibrarySyncHelper.setMatureWarningEnabled(context, false);
   }

   /**
    * Makes the holder the tracked item, attaches the progress listener and shows the downloading
    * icon unless the format is Greelane, then lets LibraryManager decide whether a download is
    * needed. The flow checks shouldContinue, so tapping the item again, which sets downloadActive,
    * stops it.
    */
   protected void downloadItem(View view, UserLibraryInfo info, ItemHolder<LibraryItem> holder, int position, DownloadStyle listener) {
      this.progressItem = holder;
      this.itemPosition = position;
      info.setCurrentLibraryItemPos(position);
      info.setProgressDownloadCoverListener(this.progressListener);
      // Skipped when the holder is already loading, so a repeat call does not redraw the row.
      if(!info.isGreelaneFormat() && !this.progressItem.isLoading()) {
         this.progressItem.setLoading(true);
         this.progressItem.setStatusIcon(ResourceIds.DrawableIds.ic_downloading);
         this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               ShelfFragment.this.refreshItem(ShelfFragment.this.itemPosition);
            }
         });
      }

      UserLibraryInfo holderInfo = (UserLibraryInfo)holder.getItem().getData();
      LibraryManager.getInstance().downloadIfNeeded(new DownloadFlowCallback() {
         @Override
         public void onCancelled() {
            ShelfFragment.this.resetProgress();
         }

         @Override
         public boolean shouldContinue() {
            return !ShelfFragment.this.downloadActive;
         }

         // Sets the loading state only if the item is not yet downloaded and not Greelane, but
         // redraws the row whenever a tracked item exists.
         @Override
         public void onStarted() {
            if(ShelfFragment.this.progressItem != null) {
               if(!ShelfFragment.this.progressItem.isLoading() && !ShelfFragment.this.isItemDownloaded((LibraryItem)ShelfFragment.this.progressItem.getItem()) && ((UserLibraryInfo)((LibraryItem)ShelfFragment.this.progressItem.getItem()).getData()).getActiveFormat() != ActiveFormat.GREELANE) {
                  ShelfFragment.this.progressItem.setLoading(true);
                  ShelfFragment.this.progressItem.setStatusIcon(ResourceIds.DrawableIds.ic_downloading);
               }

               ShelfFragment.this.refreshItem(ShelfFragment.this.itemPosition);
            }

         }

         @Override
         public void onFailed() {
            ShelfFragment.this.resetProgress();
         }

         @Override
         public boolean isInteractive() {
            return true;
         }

         @Override
         public void onFormatSelected(ActiveFormat format) {
            // Here this is the callback itself, so choosing a format is treated as the start of
            // the download.
            this.onStarted();
         }

         @Override
         public void onError() {
            ShelfFragment.this.resetProgress();
         }
      }, holderInfo, listener);
   }

   /**
    * Nothing runs once the activity is gone or finishing, so the tracked item keeps its state in
    * that case.
    */
   private void resetProgress() {
      if(this.getActivity() != null && !this.getActivity().isFinishing()) {
         this.getActivity().runOnUiThread(this.refreshRunnable);
      }

   }

   /**
    * Checks access before loading an audiobook. Denial or error stops any loading indicator and
    * sets downloadActive so outstanding audio requests reset instead of continuing; granted access
    * goes through the same mature-content gate as openItem before loadAudioItem.
    */
   protected void openAudioItem(final ItemHolder<LibraryItem> holder, final int position) {
      final UserLibraryInfo info = (UserLibraryInfo)holder.getItem().getData();
      LibraryManager.getInstance().checkAccess(info, new ContentAccessCallback() {
         @Override
         public void onDenied() {
            if(ShelfFragment.this.progressItem != null && ShelfFragment.this.progressItem.isLoading()) {
               ShelfFragment.this.progressItem.setLoading(false);
               ShelfFragment.this.refreshItem(ShelfFragment.this.itemPosition);
               ShelfFragment.this.downloadActive = true;
            }

         }

         @Override
         public void onGranted() {
            if(!info.isMatureContent()) {
               ShelfFragment.this.loadAudioItem(holder, position);
            } else if(LibrarySyncHelper.isMatureWarningEnabled(ShelfFragment.this.getActivity())) {
               Resources resources = ShelfFragment.this.getResources();
               ConfirmDialogs.showConfirm(ShelfFragment.this.getActivity(), true, resources.getString(ResourceIds.StringIds.mature_content_title), resources.getString(ResourceIds.StringIds.mature_content_message), resources.getString(ResourceIds.StringIds.mature_content_confirm), resources.getString(ResourceIds.StringIds.mature_content_cancel), new ConfirmDialogs.PositiveListener() {
                  @Override
                  public void onClick(boolean remember) {
                     if(remember) {
                        ShelfFragment.disableMatureWarning(ShelfFragment.this.getActivity());
                     }

                     ShelfFragment.this.loadAudioItem(holder, position);
                  }
               }, new ConfirmDialogs.NegativeListener() {
                  @Override
                  public void onClick(boolean remember) {
                     if(remember) {
                        ShelfFragment.disableMatureWarning(ShelfFragment.this.getActivity());
                     }

                     LibrarySyncHelper.setUnderAge(ShelfFragment.this.getActivity(), true);
                     AnalyticsNotifier.getInstance().notifyEvent(new AnalyticEvent(AnalyticEvent.AGE_CONSENT_CHANGED, null));
                  }
               });
            } else {
               ShelfFragment.this.loadAudioItem(holder, position);
            }

         }

         @Override
         public void onError() {
            if(ShelfFragment.this.progressItem != null && ShelfFragment.this.progressItem.isLoading()) {
               ShelfFragment.this.progressItem.setLoading(false);
               ShelfFragment.this.refreshItem(ShelfFragment.this.itemPosition);
               ShelfFragment.this.downloadActive = true;
            }

         }
      });
   }

   /**
    * Tapping the loading audio item again stops it and sets downloadActive so the running requests
    * reset. Otherwise any other loading item is cleared, the holder becomes the tracked item with
    * the loading icon, and the file request starts.
    */
   protected void loadAudioItem(ItemHolder<LibraryItem> holder, final int position) {
      if(this.progressItem != null && this.progressItem == holder) {
         if(this.progressItem.isLoading()) {
            this.progressItem.setLoading(false);
            this.refreshItem(this.itemPosition);
            this.resetSelection();
            this.downloadActive = true;
            return;
         }

         this.downloadActive = false;
      } else if(this.progressItem != null && this.progressItem.isLoading()) {
         this.progressItem.setLoading(false);
         this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               ShelfFragment.this.refreshItem(ShelfFragment.this.itemPosition);
            }
         });
      }

      this.resetSelection();
      this.progressItem = holder;
      this.itemPosition = position;
      this.progressItem.setLoading(true);
      this.progressItem.setStatusIcon(ResourceIds.DrawableIds.ic_loading);
      this.getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            ShelfFragment.this.refreshItem(position);
         }
      });
      this.requestAudioFiles(holder, position);
   }

   /**
    * Decides whether stored chapters match the server's files. No stored chapters counts as up to
    * date; a different count does not; otherwise each file must find a stored chapter of the same
    * number and revision. Example: stored chapters 1 and 2 at revision 1 against files 1 at
    * revision 1 and 2 at revision 2 fail on chapter 2, so the update dialog appears.
    */
   private void checkChapterRevisions(ItemHolder<LibraryItem> holder, final List<ContentFileInfo> files, AudioWidgetInfoResponse chaptersResponse, List<ContentFileInfo> fileList, final ChapterCheckCallback callback) {
      final ObAudioUserData userData = ObAudioUserData.find(ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getUserId(), ((UserLibraryInfo)holder.getItem().getData()).getAudioBookID(), this.getActivity());
      final UserLibraryInfo info = (UserLibraryInfo)holder.getItem().getData();
      List<ObAudioChapterData> chapters = userData.getChapters(this.getActivity());
      boolean upToDate = true;
      if(chapters.size() != 0) {
         if(files.size() == chapters.size()) {
            for(int index = 0; index < files.size(); ++index) {
               boolean found = false;
               ContentFileInfo file = files.get(index);
               // Stops at the first chapter with the file's number; a revision mismatch there
               // already marks the book out of date.
               for(ObAudioChapterData chapter : chapters) {
                  if(chapter.getChapter() == file.getChapter()) {
                     found = true;
                     if(chapter.getRevision() != file.getRevision()) {
                        found = true;
                        upToDate = false;
                     }
                  }

                  if(found || !upToDate) {
                     break;
                  }
               }

               // A file number with no stored chapter also makes the book out of date.
               if(!found) {
                  upToDate = false;
                  break;
               }
            }
         } else {
            upToDate = false;
         }
      }

      if(upToDate) {
         callback.onUpToDate();
      } else {
         // Confirming removes the usage record of and updates each chapter whose revision changed,
         // refreshes the audiobook, then calls onUpdateRequired; no callback runs before that
         // confirmation.
         ConfirmDialogs.showMessage(this.getActivity(), false, LibraryManager.currentActivity.getString(ResourceIds.StringIds.audio_update_title), LibraryManager.currentActivity.getString(ResourceIds.StringIds.audio_update_message), LibraryManager.currentActivity.getString(ResourceIds.StringIds.audio_update_confirm), "", true, false, new ConfirmDialogs.CancelCallback() {
            @Override
            public void onClick() {
               for(ObAudioChapterData chapter : userData.getChapters(ShelfFragment.this.getActivity())) {
                  for(ContentFileInfo file : files) {
                     if(chapter.getChapter() == file.getChapter() && chapter.getRevision() != file.getRevision()) {
                        LibraryManager.getInstance().removeUsageItem(new UsageItemAudioChapterInfoAdapter(chapter), false);
                        chapter.updateToNewRevision(ShelfFragment.this.getActivity());
                     }
                  }
               }

               LibraryManager.getInstance().refreshAudioBook(info, ShelfFragment.this.getActivity());
               callback.onUpdateRequired();
            }
         }, null);
      }

   }

   /**
    * Loads an audiobook in two steps, the download source and then the chapter list. Each step
    * first checks downloadActive and resets the row if the user cancelled meanwhile. The row shows
    * 50 after the first response and 100 after the second.
    */
   private void requestAudioFiles(final ItemHolder<LibraryItem> holder, final int position) {
      // Kept in spiceRequest so resetSelection can cancel it.
      com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = (com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest)(this.spiceRequest = this.libraryService.getDownloadSource(ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount(), ((UserLibraryInfo)holder.getItem().getData()).getAudioBookID(), 2));
      this.getSpiceManager().execute(request, new RequestListener() {
         @Override
         public void onRequestSuccess(Object result) {
            this.handleInfo((AuthorInfoResponse)result);
         }

         // Returns the row to its idle look, clears downloadActive and redraws the row on the UI
         // thread.
         final void resetLoading() {
            ShelfFragment.this.downloadActive = false;
            holder.setLoading(false);
            holder.setStatusIcon(-1);
            holder.setProgress(0);
            ShelfFragment.this.getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  ShelfFragment.this.refreshItem(position);
               }
            });
         }

         @Override
         public void onRequestFailure(SpiceException exception) {
            // A cancelled load just resets; otherwise offline files are tried, and playback starts
            // only when they exist and the row is still the tracked item, or else an unavailable
            // message is shown.
            if(ShelfFragment.this.downloadActive) {
               this.resetLoading();
            } else {
               UserLibraryInfo info = (UserLibraryInfo)holder.getItem().getData();
               ShelfFragment.this.audioSession = new AudioBookSession(ShelfFragment.this.getActivity(), info);
               if(ShelfFragment.this.audioSession.isAvailableOffline() && holder == ShelfFragment.this.progressItem) {
                  ShelfFragment.this.audioSession.startPlayback();
                  Intent intent = new Intent(ShelfFragment.this.getActivity(), PlaybackActivity.class);
                  ShelfFragment.this.getActivity().startActivity(intent);
                  ShelfFragment.this.progressItem.setStatusIcon(ResourceIds.DrawableIds.ic_playing);
               } else {
                  ConfirmDialogs.showMessage(ShelfFragment.this.getActivity(), false, LibraryManager.currentActivity.getString(ResourceIds.StringIds.audio_unavailable_title), LibraryManager.currentActivity.getString(ResourceIds.StringIds.audio_unavailable_message), LibraryManager.currentActivity.getString(ResourceIds.StringIds.audio_unavailable_ok), "", true, false, new ConfirmDialogs.CancelCallback() {
                     @Override
                     public void onClick() {
                     }
                  }, null);
               }

               (new Handler()).post(new Runnable() {
                  // The reset is posted to a handler on the current thread, so it runs after this
                  // callback has finished starting playback or showing the message.
                  @Override
                  public void run() {
                     resetLoading();
                  }
               });
            }

         }

         public void handleInfo(final AuthorInfoResponse filesResponse) {
            if(ShelfFragment.this.downloadActive) {
               this.resetLoading();
            } else {
               holder.setProgress(50);
               final List<ContentFileInfo> files = filesResponse.getData().getList();
               com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest chaptersRequest = ShelfFragment.this.libraryService.getChapters(ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount(), ((UserLibraryInfo)holder.getItem().getData()).getAudioBookID(), 2);
               // Replaces the first request, so resetSelection now cancels the chapters request.
               ShelfFragment.this.spiceRequest = chaptersRequest;
               ShelfFragment.this.getSpiceManager().execute(chaptersRequest, new RequestListener() {
                  @Override
                  public void onRequestSuccess(Object result) {
                     this.handleWidget((AudioWidgetInfoResponse)result);
                  }

                  @Override
                  public void onRequestFailure(SpiceException exception) {
                     resetLoading();
                  }

                  public void handleWidget(final AudioWidgetInfoResponse chaptersResponse) {
                     if(ShelfFragment.this.downloadActive) {
                        resetLoading();
                     } else {
                        holder.setProgress(MAX_PERCENT);
                        // A Thread is posted as a plain Runnable, so its run method executes on
                        // mainHandler's thread and no new thread starts here.
                        ShelfFragment.this.mainHandler.post(new Thread(new Runnable() {
                           @Override
                           public void run() {
                              final List<ContentFileInfo> fileList = filesResponse.getData().getList();
                              final ObAudioUserData userData = ObAudioUserData.find(ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getUserId(), ((UserLibraryInfo)holder.getItem().getData()).getAudioBookID(), ShelfFragment.this.getActivity());
                              final List<ObAudioChapterData> savedChapters = userData.getChapters(ShelfFragment.this.getActivity());
                              // An empty file list ends the load with a toast instead of playback.
                              if(fileList.size() <= 0) {
                                 resetLoading();
                                 Toast.makeText(ShelfFragment.this.getActivity(), "No media not found, Please contact support", Toast.LENGTH_SHORT).show();
                              } else {
                                 ShelfFragment.this.checkChapterRevisions(holder, files, chaptersResponse, fileList, new ChapterCheckCallback() {
                                    @Override
                                    public void onUpdateRequired() {
                                       // Reconciling stored chapters with the server list runs on
                                       // a new thread; 10 is Android's background thread priority.
                                       new Thread(new Runnable() {
                                          @Override
                                          public void run() {
                                             android.os.Process.setThreadPriority(10);
                                             List<ObAudioChapterData> chapters = userData.getChapters(ShelfFragment.this.getActivity());
                                             List<AudioChapterInfo> chapterInfos = chaptersResponse.getData().getList();

                                             // add the chapters that are not stored yet
                                             for(int index = 0; index < chapterInfos.size(); ++index) {
                                                AudioChapterInfo chapterInfo = chapterInfos.get(index);
                                                boolean found = false;
                                                for(ObAudioChapterData chapter : chapters) {
                                                   if(chapter.getChapter() == chapterInfo.getChapter()) {
                                                      found = true;
                                                   }

                                                   if(found) {
                                                      break;
                                                   }
                                                }

                                                // Inserting at the server's index keeps stored order
                                                // aligned with it. Example: server chapters 1, 2, 3
                                                // and stored 1, 3 leave chapter 2 unfound, so it is
                                                // inserted at index 1, giving 1, 2, 3, with its file
                                                // taken from the same index in fileList.
                                                if(!found) {
                                                   chapters.add(index, new ObAudioChapterData(userData, fileList.get(index), chapterInfos.get(index)));
                                                   chapters.get(index).save(ShelfFragment.this.getActivity());
                                                }
                                             }

                                             // drop stored chapters that the server no longer lists
                                             if(chapters.size() > chapterInfos.size()) {
                                                for(int index = 0; index < chapters.size(); ++index) {
                                                   // Example: stored 1, 2, 3, 4 against server 1, 2, 3
                                                   // deletes chapter 4 because its index is past the
                                                   // server list; after each removal the index steps
                                                   // back so the shifted next entry is checked.
                                                   if(index >= chapterInfos.size() || chapterInfos.get(index).getChapter() != chapters.get(index).getChapter()) {
                                                      LibraryManager.getInstance().removeUsageItem(new UsageItemAudioChapterInfoAdapter(chapters.get(index)), false);
                                                      chapters.get(index).delete(ShelfFragment.this.getActivity());
                                                      chapters.remove(index);
                                                      --index;
                                                   }
                                                }
                                             }

                                             ShelfFragment.this.updateChapters(holder, chaptersResponse, chapters, fileList);
                                             // Playback starts only if the user has not moved on
                                             // to another row meanwhile; the UI work is sent to
                                             // the UI thread from this background thread.
                                             if(holder == ShelfFragment.this.progressItem) {
                                                ShelfFragment.this.getActivity().runOnUiThread(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                      ShelfFragment.this.audioSession = new AudioBookSession(((UserLibraryInfo)holder.getItem().getData()).toAudioRetrieveLibraryInfo(), filesResponse.getData().getList(), chaptersResponse.getData().getList());
                                                      BaseIssueTask task = new AudioIssueTask(ShelfFragment.this.getActivity(), ShelfFragment.this.audioSession, ShelfFragment.this.audioListener);

                                                      // Any exception from enqueue is ignored, so playback
                                                      // starts even when the download could not be queued.
                                                      try {
                                                         DownloadManager.getInstance().enqueue(new DownloadItem(task.getIssueInfo().getIssueCode(), ShelfFragment.this.audioSession.getContentType(), task, ActiveFormat.Audio), true);
                                                      } catch (Exception e) {
                                                      }

                                                      ShelfFragment.this.audioSession.startPlayback();
                                                      Intent intent = new Intent(ShelfFragment.this.getActivity(), PlaybackActivity.class);
                                                      // Started for a result with request code 100.
                                                      ShelfFragment.this.startActivityForResult(intent, 100);
                                                      ShelfFragment.this.progressItem.setStatusIcon(ResourceIds.DrawableIds.ic_playing);
                                                      holder.setLoading(false);
                                                   }
                                                });
                                             }

                                          }
                                       }).start();
                                    }

                                    @Override
                                    public void onUpToDate() {
                                       // Uses the chapters read before the check, since nothing
                                       // was changed.
                                       ShelfFragment.this.updateChapters(holder, chaptersResponse, savedChapters, fileList);
                                       if(holder == ShelfFragment.this.progressItem) {
                                          ShelfFragment.this.audioSession = new AudioBookSession(((UserLibraryInfo)holder.getItem().getData()).toAudioRetrieveLibraryInfo(), filesResponse.getData().getList(), chaptersResponse.getData().getList());
                                          BaseIssueTask task = new AudioIssueTask(ShelfFragment.this.getActivity(), ShelfFragment.this.audioSession, ShelfFragment.this.audioListener);

                                          try {
                                             DownloadManager.getInstance().enqueue(new DownloadItem(task.getIssueInfo().getIssueCode(), ShelfFragment.this.audioSession.getContentType(), task, ActiveFormat.Audio), true);
                                          } catch (Exception e) {
                                          }

                                          ShelfFragment.this.audioSession.startPlayback();
                                          Intent intent = new Intent(ShelfFragment.this.getActivity(), PlaybackActivity.class);
                                          ShelfFragment.this.startActivityForResult(intent, 100);
                                          ShelfFragment.this.progressItem.setStatusIcon(ResourceIds.DrawableIds.ic_playing);
                                       }

                                       // The loading flag is cleared even when another row has
                                       // become the tracked item.
                                       holder.setLoading(false);
                                    }
                                 });
                              }

                           }
                        }));
                     }
                  }
               });
            }
         }
      });
   }

   /**
    * Refreshes stored chapters from the server. Each of the first min(chapters, files) stored
    * chapters is paired with the file of the same number, and chapterInfos is read at that file's
    * index. The search resumes from the previous match and wraps, so each chapter number in range
    * must exist among files or the search does not end. Example: chapters 2, 1 against files 1, 2
    * match chapter 2 at file index 1, then chapter 1 after wrapping to 0.
    */
   private void updateChapters(ItemHolder<LibraryItem> holder, AudioWidgetInfoResponse chaptersResponse, List<ObAudioChapterData> chapters, List<ContentFileInfo> files) {
      List<AudioChapterInfo> chapterInfos = chaptersResponse.getData().getList();
      if(chapters.size() > 0) {
         int count = chapters.size() < files.size() ? chapters.size() : files.size();
         int fileIndex = 0;
         for(int index = 0; index < count; ++index) {
            // look for the file of this chapter, wrapping around the file list
            for(; chapters.get(index).getChapter() != files.get(fileIndex).getChapter(); fileIndex = (fileIndex + 1) % files.size()) {
            }

            chapters.get(index).update(files.get(fileIndex), chapterInfos.get(fileIndex), this.getActivity());
            chapters.get(index).save(this.getActivity());
         }
      } else {
         // With nothing stored, one chapter is created and saved per file, pairing files and
         // chapterInfos by index, so chapterInfos needs at least as many entries as files.
         ObAudioUserData userData = ObAudioUserData.find(ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getUserId(), ((UserLibraryInfo)holder.getItem().getData()).getAudioBookID(), this.getActivity());
         List<ObAudioChapterData> newChapters = new ArrayList();
         for(int index = 0; index < files.size(); ++index) {
            newChapters.add(new ObAudioChapterData(userData, files.get(index), chapterInfos.get(index)));
            newChapters.get(index).save(this.getActivity());
         }
      }

   }

   /**
    * Returns the tracked row to idle and forgets it, cancels any audio request in flight, clears
    * downloadActive and resets the app session.
    */
   protected void resetSelection() {
      if(this.progressItem != null) {
         this.progressItem.setLoading(false);
         this.progressItem.setProgress(0);
         this.progressItem.setSecondaryProgress(0);
         this.progressItem.setStatusIcon(-1);
         this.progressItem = null;
      }

      if(this.spiceRequest != null) {
         this.getSpiceManager().cancel(this.spiceRequest);
         this.spiceRequest = null;
      }

      this.downloadActive = false;
      AppSession.getInstance().reset();
   }

   /**
    * ActiveFormat.NONE stands for every format the info offers: PDF, EPUB and Greelane are each
    * written when supported. Example: an info with PDF and EPUB writes two entries; one with none
    * of them writes nothing.
    */
   protected void markDownloaded(UserLibraryInfo info, boolean complete, ActiveFormat format) {
      if(ActiveFormat.NONE.equals(format)) {
         ArrayList formats = new ArrayList();
         if(info.isPDFFormat()) {
            formats.add(ActiveFormat.PDF);
         }

         if(info.isEpubFormat()) {
            formats.add(ActiveFormat.Epub);
         }

         if(info.isGreelaneFormat()) {
            formats.add(ActiveFormat.GREELANE);
         }

         Iterator iterator = formats.iterator();

         while(iterator.hasNext()) {
            ActiveFormat itemFormat = (ActiveFormat)iterator.next();
            this.saveDownloadState(info.getIssueCode(), itemFormat, complete);
         }
      } else {
         this.saveDownloadState(info.getIssueCode(), format, complete);
      }

   }

   protected void saveDownloadState(String issueCode, ActiveFormat format, boolean complete) {
      PreferenceStore.setDownloadComplete(this.getActivity(), issueCode, format, complete);
   }

   /**
    * Reacts to analytic events: an age-consent change marks the shelf for reload and shows the new
    * age setting; a stopped sample clears the loading state.
    */
   @Override
   public void update(Observable observable, Object data) {
      super.update(observable, data);
      if(data instanceof AnalyticEvent) {
         AnalyticEvent event = (AnalyticEvent)data;
         if(event.getType() == AnalyticEvent.AGE_CONSENT_CHANGED) {
            this.setReloadRequired(true);
            if(LibrarySyncHelper.isUnderAge(AppConfigHolder.getInstance().getContext())) {
               Toast.makeText(this.getActivity(), "Under 17", Toast.LENGTH_SHORT).show();
            } else {
               Toast.makeText(this.getActivity(), "Age 17+", Toast.LENGTH_SHORT).show();
            }
         } else if(event.getType() == AnalyticEvent.STOP_SAMPLE) {
            this.resetProgress();
         }
      }

   }

   /**
    * Receives the distinct group names collected by buildGroups.
    */
   protected abstract void loadGroups(List<String> groupNames);

   static {
      // Each select returns the holder that sorts first, or null when both compare equal. The
      // date-based groups favour the later date and fall back to the first holder when either date
      // cannot be parsed. Example: purchase times of 5000 and 3000 milliseconds select the first
      // holder.
      sortOptions.add(new SortGroup<ItemHolder<LibraryItem>>() {
         @Override
         public String getName() {
            return SortType.SORT_ADDED.toString();
         }

         @Override
         public int getIndex() {
            return 0;
         }

         @Override
         public ItemHolder<LibraryItem> select(ItemHolder<LibraryItem> first, ItemHolder<LibraryItem> second) {
            ISO8601DateFormat dateParser = new ISO8601DateFormat();

            ItemHolder selected;
            try {
               Date firstDate = dateParser.parse(((UserLibraryInfo)first.getItem().getData()).getPurchaseDate());
               Date secondDate = dateParser.parse(((UserLibraryInfo)second.getItem().getData()).getPurchaseDate());
               if(firstDate.getTime() == secondDate.getTime()) {
                  selected = null;
               } else if(firstDate.getTime() > secondDate.getTime()) {
                  selected = first;
               } else {
                  selected = second;
               }
            } catch (Exception e) {
               selected = first;
            }

            return selected;
         }
      });
      sortOptions.add(new SortGroup<ItemHolder<LibraryItem>>() {
         @Override
         public String getName() {
            return SortType.SORT_DATE.toString();
         }

         @Override
         public int getIndex() {
            return 1;
         }

         @Override
         public ItemHolder<LibraryItem> select(ItemHolder<LibraryItem> first, ItemHolder<LibraryItem> second) {
            ISO8601DateFormat dateParser = new ISO8601DateFormat();

            ItemHolder selected;
            try {
               Date firstDate = dateParser.parse(((UserLibraryInfo)first.getItem().getData()).getIssueDate());
               Date secondDate = dateParser.parse(((UserLibraryInfo)second.getItem().getData()).getIssueDate());
               if(firstDate.getTime() == secondDate.getTime()) {
                  selected = null;
               } else if(firstDate.getTime() > secondDate.getTime()) {
                  selected = first;
               } else {
                  selected = second;
               }
            } catch (Exception e) {
               selected = first;
            }

            return selected;
         }
      });
      // Title sort is ascending and ignores case. Example: "apple" against "Banana" compares below
      // zero, so the first holder is selected.
      sortOptions.add(new SortGroup<ItemHolder<LibraryItem>>() {
         @Override
         public String getName() {
            return SortType.SORT_TITLE.toString();
         }

         @Override
         public int getIndex() {
            return 2;
         }

         @Override
         public ItemHolder<LibraryItem> select(ItemHolder<LibraryItem> first, ItemHolder<LibraryItem> second) {
            Object selected;
            if(this.titleOf(first.getItem()).equalsIgnoreCase(this.titleOf(second.getItem()))) {
               selected = null;
            } else if(this.titleOf(first.getItem()).compareToIgnoreCase(this.titleOf(second.getItem())) > 0) {
               selected = second;
            } else {
               selected = first;
            }

            return (ItemHolder)selected;
         }

         // Differs from getItemTitle for SkillLane items, which here use the series name when they
         // can have a group.
         private String titleOf(LibraryItem item) {
            return item.getType() != ShelfItemType.BOOK && item.getType() != ShelfItemType.SKILLLANE && item.getType() != ShelfItemType.DISNEY && item.getType() != ShelfItemType.WRITER && item.getType() != ShelfItemType.AUDIO?(item.getType() != ShelfItemType.MAGAZINE && item.getType() != ShelfItemType.NEWSPAPER?"":((UserLibraryInfo)item.getData()).getMagazineName()):(((UserLibraryInfo)item.getData()).canHaveGroup()?((UserLibraryInfo)item.getData()).getBookSeriesName():((UserLibraryInfo)item.getData()).getName());
         }
      });
      // Recent sort favours the more recently read item, by the same rules as the added sort.
      sortOptions.add(new SortGroup<ItemHolder<LibraryItem>>() {
         @Override
         public String getName() {
            return SortType.SORT_RECENT.toString();
         }

         @Override
         public int getIndex() {
            return 3;
         }

         @Override
         public ItemHolder<LibraryItem> select(ItemHolder<LibraryItem> first, ItemHolder<LibraryItem> second) {
            ISO8601DateFormat dateParser = new ISO8601DateFormat();

            ItemHolder selected;
            try {
               Date firstDate = dateParser.parse(((UserLibraryInfo)first.getItem().getData()).getRecentReadDate());
               Date secondDate = dateParser.parse(((UserLibraryInfo)second.getItem().getData()).getRecentReadDate());
               if(firstDate.getTime() == secondDate.getTime()) {
                  selected = null;
               } else if(firstDate.getTime() > secondDate.getTime()) {
                  selected = first;
               } else {
                  selected = second;
               }
            } catch (Exception e) {
               selected = first;
            }

            return selected;
         }
      });
   }
}
