/*
 * Shows a top-chart screen built from a title drop-down, a subtitle drop-down and a grid of
 * content cells, and leaves all data loading to subclasses. Subclasses feed the menus through
 * showCategories and showSubcategories and the grid through showWidgets. Picking from either
 * drop-down calls back into the abstract selection methods, and a swipe-to-refresh calls refresh.
 * The request manager is started in onStart and asked to stop in onStop, so requests belong
 * between those calls. Views are bound in onViewCreated, so the show methods must run after it.
 */
package melnevex.libv3.ui.topchart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.DeviceIdHelper;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.content.cell.ContentCell;
import melnevex.libv3.ui.contentlist.ContentAdapter;
import melnevex.libv3.ui.topchart.menu.BackMenuItem;
import melnevex.libv3.ui.topchart.menu.MenuItem2;

import org.springframework.util.CollectionUtils;

public abstract class BaseTopchartFragment extends BaseFragment {
  /**
   * Argument key holding the content type as an int; every read of it falls back to the SKILLLANE
   * value when it is absent.
   */
  protected static final String ARGS_CONTENT_TYPE_KEY = "KEY_ARGS_CONTENT_TYPE";
  /**
   * Shared with subclasses and the content adapter for network requests; it is usable only between
   * onStart and onStop.
   */
  protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
  // View
  protected TextView titleView;
  protected TextView subtitleView;
  protected ProgressBar widgetProgress;
  protected ProgressBar subWidgetProgress;
  protected ProgressBar topchartProgress;
  protected SwipeRefreshLayout swipeRefreshLayout;
  private LinearLayout categoryLayout;
  private LinearLayout subcategoryLayout;
  private RecyclerView recyclerView;
  private ContentAdapter adapter;
  /**
   * Hold copies of the last non-empty lists passed to the show methods; the popups themselves read
   * the lists captured when their click listener was set.
   */
  private List<MenuItem2> categoryItems = new ArrayList<MenuItem2>();
  private List<MenuItem2> subcategoryItems = new ArrayList<MenuItem2>();
  private final int NO_PAGE_LIMIT = 9999;
  /**
   * Read and written only through isLoading and setLoading; nothing in this class changes it by
   * itself.
   */
  private boolean loading = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_topchart, container, false);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    spiceManager.start(getActivity());
  }

  @Override
  public void onStop() {
    super.onStop();
    spiceManager.shouldStop();
  }

  public abstract void onCategorySelected(MenuItem2 item);
  public abstract void onSubcategorySelected(MenuItem2 item);
  public abstract void refresh();

  /**
   * Shows the first entry's title and makes the title row open a popup of these items. A null or
   * empty list changes nothing, so the old title and listener stay. Picking an entry that has
   * widgets and children opens a second popup of those children. Picking a back entry reopens this
   * list. Any other pick is passed to onSubcategorySelected and becomes the title.
   */
  protected void showCategories(final List<MenuItem2> categories) {
    if(!CollectionUtils.isEmpty(categories)) {
      categoryItems.clear();
      categoryItems.addAll(categories);
      titleView.setText(categories.get(0).getTitle());
      categoryLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          final ListPopupWindow window = createPopupWindow(view, categories);
          window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
              MenuItem2 item = categories.get(i);
              window.dismiss();
              if (item instanceof BackMenuItem) {
                categoryLayout.callOnClick();
              } else if (item.isWidgetsIncluded() && !CollectionUtils.isEmpty(item.getChildren())) {
                // Copies the children so that prepending the back entry leaves the item's own list
                // untouched; the back entry is added only when the first child is not already one.
                final List<MenuItem2> children = new ArrayList<MenuItem2>(item.getChildren());
                if (!(children.get(0) instanceof BackMenuItem)) {
                  children.add(0, new BackMenuItem());
                }
                final ListPopupWindow childWindow = createPopupWindow(view, children);
                childWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView<?> childAdapterView, View childItemView, int j, long childId) {
                    MenuItem2 child = children.get(j);
                    childWindow.dismiss();
                    if (child instanceof BackMenuItem) {
                      // Going back from the child popup reopens the top-level list, not the
                      // parent's children.
                      categoryLayout.callOnClick();
                    } else {
                      onSubcategorySelected(child);
                      titleView.setText(child.getTitle());
                    }
                  }
                });
                childWindow.show();
              } else {
                onSubcategorySelected(item);
                titleView.setText(item.getTitle());
              }
            }
          });
          window.show();
        }
      });
    }
  }

  /**
   * Same pattern for the subtitle row, but one level deep. Choices go to onCategorySelected and
   * become the subtitle, and a back entry re-clicks the row to reopen this list. A null or empty
   * list leaves the previous subtitle and listener in place.
   */
  protected void showSubcategories(final List<MenuItem2> subcategories) {
    if(!CollectionUtils.isEmpty(subcategories)) {
      subcategoryItems.clear();
      subcategoryItems.addAll(subcategories);
      subtitleView.setText(subcategories.get(0).getTitle());
      subcategoryLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          final ListPopupWindow window = createPopupWindow(view, subcategories);
          window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
              window.dismiss();
              MenuItem2 item = subcategories.get(i);
              if (item instanceof BackMenuItem) {
                subcategoryLayout.performClick();
                return;
              }
              onCategorySelected(item);
              subtitleView.setText(item.getTitle());
            }
          });
          window.show();
        }
      });
    }
  }

  protected void showWidgets(List<ContentCell> adapterItems) {
    // The adapter is created once, with this fragment and the request manager, and then reused;
    // each call replaces its items, so an empty list clears the grid.
    if(adapter == null) {
      adapter = new ContentAdapter(this, spiceManager);
    }
    adapter.setItems(adapterItems);
    recyclerView.setAdapter(adapter);
  }

  protected boolean isLoading() {
    return loading;
  }

  protected void setLoading(boolean loading) {
    this.loading = loading;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Binds the views that the show methods and subclasses use; this has to happen before any of
    // them run, and initRecyclerView relies on these views already being found.
    super.onViewCreated(view, savedInstanceState);
    categoryLayout = (LinearLayout) view.findViewById(R.id.layoutCategory);
    subcategoryLayout = (LinearLayout) view.findViewById(R.id.layoutSubcategory);
    titleView = (TextView) view.findViewById(R.id.txtMainCategory);
    subtitleView = (TextView) view.findViewById(R.id.txtSubCategory);
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    widgetProgress = (ProgressBar) view.findViewById(R.id.imgLoadingContents);
    topchartProgress = (ProgressBar) view.findViewById(R.id.imgTopchartCatagoryLoading);
    subWidgetProgress = (ProgressBar) view.findViewById(R.id.imgLoadingSubcategory);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
    initRecyclerView();
  }
  private void initRecyclerView() {
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refresh();
      }
    });
    RecyclerView.LayoutManager layoutManager = null;

      // Needs an arguments bundle, as newInstance sets one. SKILLLANE content uses the
      // span_count_sl column count, and every other type uses span_count.
      int contentType = getArguments().getInt(ARGS_CONTENT_TYPE_KEY, ContentType.SKILLLANE.getIntValue());
      if(contentType == ContentType.SKILLLANE.getIntValue()){
          layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.span_count_sl));
      } else {
          layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.span_count));
      }

    recyclerView.setLayoutManager(layoutManager);
    FragmentTabs.getInstance().attachScrollView(recyclerView, null);
  }
  /**
   * Builds a popup anchored to the given view but does not show it. Rows show each item's title. A
   * back entry gets an icon on the left, and an entry with widgets and children gets one on the
   * right to mark that it opens a submenu. The width is fitted to the widest row.
   */
  private ListPopupWindow createPopupWindow(final View at, final List<MenuItem2> items) {
    final ListPopupWindow window = new ListPopupWindow(at.getContext());
    window.setAnchorView(at);
    window.setForceIgnoreOutsideTouch(false);
    final ArrayAdapter adapter = new ArrayAdapter<MenuItem2>(at.getContext(), android.R.layout.simple_list_item_1, items) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        MenuItem2 item = items.get(position);
        view.setText(item.getTitle());
        if(item instanceof BackMenuItem) {
          view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_abc_ab_share_pack_mtrl_alpha), null, null, null);
        } else if(item.isWidgetsIncluded() && !CollectionUtils.isEmpty(item.getChildren())) {
          view.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.color_picker_pallet), null);
        }
        return view;
      }
    };
    window.setAdapter(adapter);
    window.setContentWidth(measureContentWidth(adapter));
    return window;
  }

  /**
   * Measures every row at its natural size and returns the widest plus 16 dp of padding. For
   * example, rows of 180, 240 and 210 px give 240 px plus the padding, and an empty adapter gives
   * the padding alone.
   */
  private int measureContentWidth(ListAdapter listAdapter) {
    int maxWidth = 0;
    View itemView = null;
    int itemType = 0;

    final ListAdapter adapter = listAdapter;
    final int widthMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    final int heightMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    final int count = adapter.getCount();
    FrameLayout measureParent = null;

    for (int i = 0; i < count; i++) {
      final int positionType = adapter.getItemViewType(i);
      // A recycled view can be reused only for rows of the same view type, so a type change drops
      // it and the adapter inflates a fresh one.
      if (positionType != itemType) {
        itemType = positionType;
        itemView = null;
      }

      if (measureParent == null) {
        // Parent handed to getView so rows can inflate with layout parameters; it is created once
        // and reused for every row.
        measureParent = new FrameLayout(getContext());
      }

      itemView = adapter.getView(i, itemView, measureParent);
      itemView.measure(widthMeasureSpec, heightMeasureSpec);

      final int itemWidth = itemView.getMeasuredWidth();

      if (itemWidth > maxWidth) {
        maxWidth = itemWidth;
      }
    }

    return maxWidth + DeviceIdHelper.dpToPx(16, getActivity());
  }

}
