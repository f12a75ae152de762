/*
 * Shows a shop stand screen for one content type by fetching widget data through a RoboSpice
 * request manager and placing a shelf fragment into the layout inflated for that type. onStart
 * starts the manager and runs loadContent once. For audio, loadContent runs loadAudioWidget (after
 * fetching a widget package when the id test passes), which then fetches prices. For other types,
 * loadDefaultWidget takes the id of the first subwidget and loadWidget places a primary or
 * secondary shelf chosen by an integer resource. Shelves report changes through changeListener,
 * which clears cached widget results and reruns the load with reloading set; shelf fragments are
 * created once and afterwards updated in place.
 */
package melnevex.libv3.ui.feature.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import melnevex.lib.config.AppConfig;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.pricing.AudioPriceService;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.ShopCallback;

/**
 * The two-argument constructor supplies contentType and callback; the no-argument one leaves
 * contentType at 0 and callback null.
 */
public class ShopStandFragment extends Fragment {

  /**
   * Used as the id of the first widget request and to build one of the two cache keys that
   * reloadContent removes.
   */
  private final static String DEFAULT_WIDGET_ID = "0.bandapp";

  /**
   * Shared by every request made here, including the one made by AudioPriceService; it is started
   * in onStart and stopped in onStop.
   */
  private SpiceRequestManager spiceManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);
  /**
   * Each shelf fragment is created on the first result that needs it and reused on later results.
   */
  private ShelfFragment primaryShelf;
  private SecondaryShelfFragment secondaryShelf;
  private AudioShelfFragment audioShelf;

  /**
   * Kept after the first inflate, so later onCreateView calls return the same view; the request
   * listeners also look up loading_view through it.
   */
  private View rootView;
  /**
   * Audio books from the latest audio widget result; this same list instance is handed to
   * AudioShelfFragment.
   */
  private List<AudioBookInfo> items = new ArrayList<>();

  /**
   * Guards onStart so content loads only once, until reloadContent clears it.
   */
  private boolean loaded;
  /**
   * Set by reloadContent and cleared when a widget or audio result, or a failure, arrives.
   */
  private boolean reloading;
  /**
   * Id of the subwidget picked from the default widget, kept so reloadContent can drop that
   * widget's cached result.
   */
  private String currentWidgetId = "";
  /**
   * Passed to every shelf fragment, so a change reported by a shelf triggers a full reload here.
   */
  private ContentChangeListener changeListener = new ContentChangeListener() {
    @Override
    public void onContentChanged() {
      reloadContent();
    }
  };

  /**
   * Maps a product id to every audio book that carries it, so one returned price can be applied to
   * all of them.
   */
  private Map<String, List<AudioBookInfo>> itemsByCode = new HashMap<>();
  private ShopCallback callback;

  public ShopStandFragment() {
    // empty
  }

  public ShopStandFragment(int contentType, ShopCallback callback) {
    this.contentType = contentType;
    this.callback = callback;
  }

  private int contentType;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Tags crash reports with the screen that was showing.
    Crashlytics.setString("Current_Screen", "Shop New Stand");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflates only on the first call. DISNEYBOOK and NOVEL reuse the book layout, and a content
    // type matching no branch leaves rootView null.
    if (rootView == null) {
      if (contentType == ContentType.BOOK.getIntValue()) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.shop_stand_book, container, false);
      } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.shop_stand_magazine, container, false);
      } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.shop_stand_newspaper, container, false);
      } else if (contentType == ContentType.AUDIO.getIntValue()) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.shop_stand_audio, container, false);
      } else if (contentType == ContentType.DISNEYBOOK.getIntValue()) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.shop_stand_book, container, false);
      } else if (contentType == ContentType.NOVEL.getIntValue()) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.shop_stand_book, container, false);
      }
    }

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Started before loadContent because every load request is executed through this manager.
    spiceManager.start(getActivity());

    if (!loaded) {
      // Set before the load begins, so a later onStart after onStop does not request again.
      loaded = true;
      loadContent();
    }
  }

  @Override
  public void onStop() {
    spiceManager.stop();
    // Frees in-memory images while the screen is not visible.
    ImageLoader.getInstance().clearMemoryCache();
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Fetches the default widget and follows its first subwidget. The loading view stays visible on
   * success because loadWidget hides it once the second result arrives.
   */
  private void loadDefaultWidget() {
    SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(DEFAULT_WIDGET_ID);
    spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
      @Override
      public void onRequestSuccess(final WidgetRequestResult result) {
        onWidgetResult(result);
      }

      @Override
      public void onRequestFailure(SpiceException spiceException) {
        rootView.findViewById(ResourceIds.IdRes.loading_view).setVisibility(View.GONE);
        reloading = false;
        showFetchError();
      }

      public void onWidgetResult(WidgetRequestResult result) {
        // hasWidgetResult has already shown an error when it returns false. An empty subwidget
        // list gives a null id, which also ends in an error.
        if (hasWidgetResult(result)) {
          String id = result.getResult().getSubListSubwidgets().isEmpty()
              ? null
              : ((WidgetInfo) result.getResult().getSubListSubwidgets().get(0)).getId();
          if (id == null || id.isEmpty()) {
            showFetchError();
          } else {
            currentWidgetId = id;
            loadWidget(id);
          }
        }
      }
    });
  }

  private void loadAudioWidget() {
    SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(AppConfig.audioWidgetId, 0, 25);
    // Cleared before the request so a reload does not append to the previous books.
    items.clear();
    // Cached under audioWidgetId with the default mode. reloadContent does not remove this entry,
    // only the widget entries.
    spiceManager.executeWithCache(
        request,
        AppConfig.audioWidgetId,
        AppConfig.CacheMode.DEFAULT,
        new RequestListener<ObAudioWidgetCoreRequestResult>() {
          @Override
          public void onRequestSuccess(final ObAudioWidgetCoreRequestResult result) {
            onAudioResult(result);
          }

          @Override
          public void onRequestFailure(SpiceException spiceException) {
            rootView.findViewById(ResourceIds.IdRes.loading_view).setVisibility(View.GONE);
            showFetchError();
          }

          public void onAudioResult(ObAudioWidgetCoreRequestResult result) {
            rootView.findViewById(ResourceIds.IdRes.loading_view).setVisibility(View.GONE);
            // A null result or one with no audio books hides the loading view and shows nothing,
            // without an error toast.
            if (result != null && result.getResult().getAudioBooks().size() != 0) {
              items.addAll(result.getResult().getAudioBooks());
              // Both branches show the shelf and fetch prices; they differ only in which flag they
              // update.
              if (reloading) {
                reloading = false;
                showAudioShelf(result);
                fetchPrices(items);
              } else {
                showAudioShelf(result);
                fetchPrices(items);
                loaded = true;
              }
            }
          }
        }
    );
  }

  /**
   * Audio goes through the audio widget path; every other content type uses the default widget
   * path.
   */
  private void loadContent() {
    if (contentType == ContentType.AUDIO.getIntValue()) {
      // Without an audio widget id the widget package has to be fetched first
      if (AppConfig.audioWidgetId != null && AppConfig.audioWidgetId.isEmpty()) {
        ObServiceContext.getInstance().startGetAudioWidgetPackage(
            spiceManager,
            new RequestListener() {
              @Override
              public void onRequestFailure(SpiceException spiceException) {
                rootView.findViewById(ResourceIds.IdRes.loading_view).setVisibility(View.GONE);
                reloading = false;
                showFetchError();
              }

              @Override
              public void onRequestSuccess(Object o) {
                // The response object is not read here; loadAudioWidget builds its request from
                // AppConfig.audioWidgetId.
                loadAudioWidget();
              }
            }
        );
      } else {
        loadAudioWidget();
      }
    } else {
      loadDefaultWidget();
    }
  }

  /**
   * Fetches the chosen subwidget and hands it to the shelf selected by content type and style
   * resource.
   */
  private void loadWidget(final String id) {
    SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(id);
    spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
      @Override
      public void onRequestSuccess(final WidgetRequestResult result) {
        onWidgetResult(result);
      }

      @Override
      public void onRequestFailure(SpiceException spiceException) {
        rootView.findViewById(ResourceIds.IdRes.loading_view).setVisibility(View.GONE);
        reloading = false;
        showFetchError();
      }

      public void onWidgetResult(WidgetRequestResult result) {
        rootView.findViewById(ResourceIds.IdRes.loading_view).setVisibility(View.GONE);
        if (hasWidgetResult(result)) {
          if (reloading) {
            reloading = false;
            showShelfByContentType(result);
          } else {
            showShelfByContentType(result);
            loaded = true;
          }
        }
      }
    });
  }

  private void reloadContent() {
    // Both flags are set before loadContent so the result handlers take the reloading branch.
    loaded = false;
    reloading = true;
    // Drop the cached widget results so the reload fetches fresh data
    String key = DEFAULT_WIDGET_ID;
    spiceManager.removeCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + key);
    spiceManager.removeCache(WidgetRequestResult.class, "key_v3_melnevex_get_by_widget" + currentWidgetId);
    loadContent();
  }

  /**
   * The first call creates the shelf and replaces the container matching the content type; later
   * calls update the existing shelf in place. A transaction is begun in both cases but committed
   * only when the shelf is created.
   */
  private void showPrimaryShelf(WidgetRequestResult result) {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    if (primaryShelf == null) {
      primaryShelf =
          new ShelfFragment(
              contentType,
              result,
              changeListener);
      // A content type matching none of these branches still commits the transaction, but nothing
      // is added.
      if (contentType == ContentType.BOOK.getIntValue()) {
        transaction.replace(ResourceIds.IdRes.book_shelf_container, primaryShelf);
      } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
        transaction.replace(ResourceIds.IdRes.magazine_shelf_container, primaryShelf);
      } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
        transaction.replace(ResourceIds.IdRes.newspaper_shelf_container, primaryShelf);
      } else if (contentType == ContentType.AUDIO.getIntValue()) {
        transaction.replace(ResourceIds.IdRes.audio_shelf_container, primaryShelf);
      }
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commit();
    } else {
      // Refreshes the existing shelf with the new subwidget list and marks it updated instead of
      // replacing the fragment.
      primaryShelf.updateSubwidgets(result.getResult().getSubListSubwidgets());
      primaryShelf.notifyChanged();
      primaryShelf.setUpdated(true);
    }
  }

  /**
   * Works the same way as showPrimaryShelf, using SecondaryShelfFragment.
   */
  private void showSecondaryShelf(WidgetRequestResult result) {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    if (secondaryShelf == null) {
      secondaryShelf =
          new SecondaryShelfFragment(
              contentType,
              result,
              changeListener);
      if (contentType == ContentType.BOOK.getIntValue()) {
        transaction.replace(ResourceIds.IdRes.book_shelf_container, secondaryShelf);
      } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
        transaction.replace(ResourceIds.IdRes.magazine_shelf_container, secondaryShelf);
      } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
        transaction.replace(ResourceIds.IdRes.newspaper_shelf_container, secondaryShelf);
      } else if (contentType == ContentType.AUDIO.getIntValue()) {
        transaction.replace(ResourceIds.IdRes.audio_shelf_container, secondaryShelf);
      }
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commit();
    } else {
      secondaryShelf.updateSubwidgets(result.getResult().getSubListSubwidgets());
      secondaryShelf.notifyChanged();
      secondaryShelf.setUpdated(true);
    }
  }

  /**
   * A style value of 1 selects the primary shelf and 2 the secondary; any other value shows
   * nothing.
   */
  private void showBookShelfByResource(WidgetRequestResult result) {
    int value = getResources().getInteger(ResourceIds.integer.book_shelf_style);
    if (value == 1) {
      showPrimaryShelf(result);
    } else if (value == 2) {
      showSecondaryShelf(result);
    }
  }

  /**
   * Same selection as for books, using the magazine style resource.
   */
  private void showMagazineShelfByResource(WidgetRequestResult result) {
    int value = getResources().getInteger(ResourceIds.integer.magazine_shelf_style);
    if (value == 1) {
      showPrimaryShelf(result);
    } else if (value == 2) {
      showSecondaryShelf(result);
    }
  }

  /**
   * Same selection as for books, using the newspaper style resource.
   */
  private void showNewspaperShelfByResource(WidgetRequestResult result) {
    int value = getResources().getInteger(ResourceIds.integer.newspaper_shelf_style);
    if (value == 1) {
      showPrimaryShelf(result);
    } else if (value == 2) {
      showSecondaryShelf(result);
    }
  }

  /**
   * Same selection as for books, using the audio style resource.
   */
  private void showAudioShelfByResource(WidgetRequestResult result) {
    int value = getResources().getInteger(ResourceIds.integer.audio_shelf_style);
    if (value == 1) {
      showPrimaryShelf(result);
    } else if (value == 2) {
      showSecondaryShelf(result);
    }
  }

  /**
   * DISNEYBOOK and NOVEL have no branch here, so a widget result for them places no shelf.
   */
  private void showShelfByContentType(WidgetRequestResult result) {
    if (contentType == ContentType.BOOK.getIntValue()) {
      showBookShelfByResource(result);
    } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
      showMagazineShelfByResource(result);
    } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
      showNewspaperShelfByResource(result);
    } else if (contentType == ContentType.AUDIO.getIntValue()) {
      showAudioShelfByResource(result);
    }
  }

  private void showFetchError() {
    Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
  }

  /**
   * Returns true only when the result and its subwidget list are non-null; an empty list still
   * passes. A null result throws inside the try, and the catch shows the error, so callers must
   * not toast again on false.
   */
  private boolean hasWidgetResult(WidgetRequestResult result) {
    boolean hasResult = false;
    try {
      if (result.getResult() != null && result.getResult().getSubListSubwidgets() != null) {
        hasResult = true;
      } else {
        showFetchError();
      }
    } catch (Exception e) {
      showFetchError();
    }
    return hasResult;
  }

  /**
   * For each returned price, sets it on every book with that code, then pushes the whole items
   * list to the audio shelf. For example, one price for code p1 with books A and B under p1 sets
   * the price on both.
   */
  private void applyPrices(List<PriceInfo> list, Map<String, List<AudioBookInfo>> map) {
    for (PriceInfo p : list) {
      List<AudioBookInfo> books = map.get(p.getCode());
      for (AudioBookInfo b : books) {
        b.setPriceInfo(p);
      }
    }
    audioShelf.setItems(items);
  }

  /**
   * Collects product ids and groups books by id before the price request. For example, books A and
   * B with id p1 and book C with no id give codes [p1, p1] and itemsByCode {p1: [A, B]}; C never
   * receives a price.
   */
  private void fetchPrices(List<AudioBookInfo> books) {
    AudioPriceService as = new AudioPriceService(getActivity(), spiceManager);
    ArrayList<String> codes = new ArrayList<>();
    final List<PriceInfo> prices = new ArrayList<>();

    for (AudioBookInfo b : books) {
      String id = b.getPaysBuyProductId();
      if (id != null && !id.isEmpty()) {
        codes.add(id);
        List<AudioBookInfo> list = itemsByCode.get(id);
        if (list == null) {
          list = new ArrayList<>();
          itemsByCode.put(id, list);
        }
        list.add(b);
      }
    }

    // applyPrices runs only on success.
    as.fetchPrices(
        codes,
        new AudioPriceService.PriceCallback() {
          @Override
          public void onSuccess(ArrayList<PriceInfo> list) {
            prices.clear();
            prices.addAll(list);
            applyPrices(list, itemsByCode);
          }

          @Override
          public void onFailure() {
          }
        });
  }

  /**
   * The first call creates the audio shelf over the shared items list; later calls set the list
   * again and mark the shelf updated.
   */
  private void showAudioShelf(ObAudioWidgetCoreRequestResult result) {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    if (audioShelf == null) {
      audioShelf = new AudioShelfFragment(contentType, items, changeListener);
      transaction.replace(ResourceIds.IdRes.audio_shelf_container, audioShelf);
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      transaction.commit();
    } else {
      audioShelf.setItems(items);
      audioShelf.setUpdated(true);
    }
  }
}
