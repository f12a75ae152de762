/*
 * Loads a three-step top-chart chain from the shop API and feeds each result to the base screen.
 * The top chart for the content type fills the title menu, and its first entry's link is loaded as
 * widget info. That fills the subtitle menu, and its first entry's link is loaded as the widget,
 * whose list becomes the grid. Picking in the title menu restarts from the widget-info step, and
 * picking in the subtitle menu restarts from the widget step. The last requested widget id and the
 * loading flag decide what onStart and refresh reload.
 */
package melnevex.libv3.ui.topchart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.topchart.TopchartRequestResult;
import melnevex.libv3.servicev4.shop.topchart.TopchartWidgetInfo;
import melnevex.libv3.servicev4.shop.topchart.TopchartWidgetRequestResult;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.content.cell.ContentCell;
import melnevex.libv3.ui.feature.book.PriceItemModel;
import melnevex.libv3.ui.topchart.menu.MenuItem2;
import melnevex.libv3.ui.topchart.menu.TopchartMenuItem;

import org.springframework.util.CollectionUtils;

public  class TopchartFragment extends BaseTopchartFragment{

    /**
     * Link of the last widget requested. It stays empty until the first widget request and is set
     * even when that request later fails.
     */
    private String widgetId = "";


    /**
     * Called from the subtitle menu, whose entries come from widget info, so it loads only the
     * widget list.
     */
    @Override
    public void onCategorySelected(MenuItem2 item) {
        loadWidget(item.getLinkUrl());
    }

    /**
     * Called from the title menu, whose entries come from the top chart, so it reloads widget info
     * and then its first widget.
     */
    @Override
    public void onSubcategorySelected(MenuItem2 item) {
        loadWidgetInfo(item.getLinkUrl());
    }

    /**
     * With no widget requested yet, the whole chain is reloaded from the top chart. Otherwise only
     * the current widget is fetched again, and both menus stay as they are.
     */
    @Override
    public void refresh() {
        if(TextUtils.isEmpty(widgetId)) {
            setLoading(false);
            loadData();
        } else {
            loadWidget(widgetId);
        }
    }


    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    protected void clearState() {

    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * Stores the content type as an int under the argument key that both classes read.
     */
    public static TopchartFragment newInstance(ContentType contentType) {
        Bundle args = new Bundle();
        args.putInt(ARGS_CONTENT_TYPE_KEY, contentType.getIntValue());
        TopchartFragment fragment = new TopchartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set only after widget info loads, so starting the fragment again after that
        // keeps the shown data instead of fetching it again.
        if(!isLoading()) {
            loadData();
        }

    }

    private void loadData() {
        loadTopchartWidgets();
    }

    private void loadTopchartWidgets() {
        topchartProgress.setVisibility(View.VISIBLE);
        // Requests the top chart for the content type stored in the arguments, with SKILLLANE used
        // when it is absent.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = AlacarteClientService.INSTANCE.getShopApi().requestTopchart(ContentType.getContentTypeFromMagazineIssueType(getArguments().getInt(ARGS_CONTENT_TYPE_KEY, ContentType.SKILLLANE.getIntValue())), 0, 100);
        spiceManager.execute(request, new RequestListener<TopchartRequestResult>() {

            @Override
            public void onRequestFailure(SpiceException e) {
                topchartProgress.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onRequestSuccess(TopchartRequestResult result) {
                onTopchartLoaded(result);
            }

            private void onTopchartLoaded(TopchartRequestResult result) {
                topchartProgress.setVisibility(View.GONE);

                // Only a non-empty widget list continues the chain; otherwise the swipe indicator
                // is cleared and the menus and grid stay as they were.
                if(result != null && result.getData() != null && !CollectionUtils.isEmpty(result.getData().getWidgets())) {
                    // The first entry is loaded at once, which matches the title that
                    // showCategories takes from that same entry.
                    loadWidgetInfo(result.getData().getWidgets().get(0).getLinkUrl());
                    List<MenuItem2> items = new ArrayList<MenuItem2>();
                    for(TopchartWidgetInfo info : result.getData().getWidgets()) {
                        items.add(new TopchartMenuItem(info));
                    }
                    showCategories(items);


                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void loadWidgetInfo(String url) {
        subWidgetProgress.setVisibility(View.VISIBLE);
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = AlacarteClientService.INSTANCE.getShopApi().requestTopchartWidgetInfo(url);
        spiceManager.execute(request, new RequestListener<TopchartWidgetRequestResult>() {
            @Override
            public void onRequestSuccess(TopchartWidgetRequestResult result) {
                onWidgetInfoLoaded(result);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                subWidgetProgress.setVisibility(View.GONE);
                // An empty list leaves the previous subtitle menu unchanged. Clearing the flag
                // lets the next onStart retry from the top chart.
                showSubcategories(Collections.<MenuItem2>emptyList());
                swipeRefreshLayout.setRefreshing(false);
                setLoading(false);

            }

            private void onWidgetInfoLoaded(TopchartWidgetRequestResult widgetRequestResult) {
                subWidgetProgress.setVisibility(View.GONE);

                if(widgetRequestResult != null && widgetRequestResult.getData() != null && !CollectionUtils.isEmpty(widgetRequestResult.getData().getWidgets())) {
                    loadWidget(widgetRequestResult.getData().getWidgets().get(0).getLinkUrl());
                    List<MenuItem2> items = new ArrayList<MenuItem2>();
                    for (TopchartWidgetInfo info : widgetRequestResult.getData().getWidgets()) {
                        items.add(new TopchartMenuItem(info));
                    }
                    showSubcategories(items);
                    // Set once the widget request has been issued, not when it finishes.
                    setLoading(true);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    showSubcategories(Collections.<MenuItem2>emptyList());
                }
            }
        });
    }
    /**
     * The swipe indicator is cleared on every outcome. A failure or an empty list empties the
     * grid.
     */
    private void loadWidget(String widgetId) {
        this.widgetId = widgetId;
        widgetProgress.setVisibility(View.VISIBLE);
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = AlacarteClientService.INSTANCE.getShopApi().requestWidgetInfo(widgetId);
        spiceManager.execute(request, new RequestListener<WidgetRequestResultServiceV4>() {

            @Override
            public void onRequestFailure(SpiceException e) {
                swipeRefreshLayout.setRefreshing(false);
                showWidgets(Collections.<ContentCell>emptyList());
                widgetProgress.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(WidgetRequestResultServiceV4 widgetRequestResultServiceV4) {
                onWidgetLoaded(widgetRequestResultServiceV4);
            }

            private void onWidgetLoaded(WidgetRequestResultServiceV4 widgetRequestResult) {
                widgetProgress.setVisibility(View.GONE);

                swipeRefreshLayout.setRefreshing(false);

                if(widgetRequestResult != null && widgetRequestResult.getData() != null && !CollectionUtils.isEmpty(widgetRequestResult.getData().getList())) {
                    List<ContentCell> adapterItems = new ArrayList<ContentCell>();
                    for (WidgetInfoServiceV4 widgetInfo : widgetRequestResult.getData().getList()) {
                        // Each entry becomes a price cell tagged with the stored content type.
                        adapterItems.add(new PriceItemModel(widgetInfo, getArguments().getInt(ARGS_CONTENT_TYPE_KEY, ContentType.SKILLLANE.getIntValue())));
                    }
                    showWidgets(adapterItems);
                } else {
                    showWidgets(Collections.<ContentCell>emptyList());
                }
            }
        });
    }

}
