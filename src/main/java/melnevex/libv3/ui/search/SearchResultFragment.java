/*
 * Shows audiobook search results in a grid, loads more pages as the user scrolls to the end, and
 * attaches prices to the results. Pages come from a search widget request run through the
 * SpiceManager. Each non-empty page is appended to items and triggers onPageLoaded, which
 * refreshes the grid, reports the new count to the book callback and requests prices again.
 * requestPrices groups entries by their web product id in itemsByCode and asks AudioPriceService
 * for those ids. applyPrices then writes each returned price onto every entry under its code and
 * refreshes the grid on the handler's thread.
 */
package melnevex.libv3.ui.search;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfoList;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.BookActionCallback;
import melnevex.libv3.service.pricing.AudioPriceService;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.ui.backissues.BaseListFragment;
import melnevex.libv3.ui.action.listener.ContentActionListener;
import melnevex.libv3.ui.content.item.ItemView;

public class SearchResultFragment extends BaseListFragment<AudioBookInfo> {

    /**
     * Maps a product id to every entry seen with that id, since several results can share one.
     * requestPrices fills it and applyPrices reads it.
     */
    private Map<String, List<AudioBookInfo>> itemsByCode;
    private Context context;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds this
     * fragment.
     */
    private Handler handler;
    private String tag;
    private ContentActionListener itemListener;

    public SearchResultFragment(List<AudioBookInfo> data, int position, String keyword, BookActionCallback bookActionCallback, ContentActionListener itemListener, Context context){
        super(data, position, keyword, bookActionCallback);
        itemsByCode = new HashMap<>();
        handler = new Handler();
        tag = "SearchResultAudioFragment";
        this.context = context;
        // Starts a price request for the initial results at construction, before any view exists.
        requestPrices(items);
        this.itemListener = itemListener;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void setupViews() {
        GridView gridView = (GridView) rootView.findViewById(ResourceIds.IdRes.search_result_grid);
        // The resource id 0 is never used because getView is overridden. getCount reads the
        // fragment's items rather than the adapter's own array, so after a notify the adapter sees
        // the new list assigned in onItemsLoaded.
        adapter = new ArrayAdapter<AudioBookInfo>(getActivity(), 0){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled view when the grid offers one, and otherwise builds an
                // ItemView with the item listener and the SpiceManager.
                ItemView view = (ItemView) (convertView == null ? new ItemView(getContext(), itemListener, spiceManager) : convertView);
                view.bind(items.get(position));
                return view;
            }
            @Override
            public int getCount() {
                return items.size();
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bookActionCallback.onBookWithResult(items.get(position).getLinkUrl(), items.get(position));
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the last item becomes visible
                if (firstVisibleItem + visibleItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount && !isLoading) {
                    isLoading = true;
                    loadPage(totalItemCount, 20);
                }
            }
        });
        requestPrices(items);
    }

    @Override
    protected void onItemsLoaded(List<AudioBookInfo> data) {
        this.items = data;
        adapter.notifyDataSetChanged();
        isLoading = false;
    }

    @Override
    protected void onPageLoaded() {
        isLoading = false;
        adapter.notifyDataSetChanged();
        bookActionCallback.onBookIndex(items.size());
        requestPrices(items);
    }

    @Override
    protected void loadPage(int index, int maxCount)
    {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getServiceManager().getWidgetRequestFactory().searchWidgets(keyword, AppConfig.APP_CODE, index, maxCount);
        spiceManager.execute(request, new RequestListener<AudioBookInfoList>() {
            @Override
            public void onRequestSuccess(AudioBookInfoList res)
            {
                handleResponse(res);
            }

            @Override
            public void onRequestFailure(SpiceException pjSpiceException)
            {
                Log.w(tag, "Search page request failed", pjSpiceException);
                isLoading = false;
            }

            public void handleResponse(AudioBookInfoList response)
            {
                // An empty page leaves isLoading set, so scrolling requests no further pages. A
                // failed request clears it, so a later scroll tries the page again.
                if (response.getData().getList().size() != 0)
                {
                    items.addAll(response.getData().getList());
                    onPageLoaded();
                }
            }
        });
    }

    private void requestPrices(List<AudioBookInfo> items)  {
        AudioPriceService audioPriceService = new AudioPriceService(getActivity(), spiceManager);

        final List<PriceInfo> prices = new ArrayList<PriceInfo>();

        ArrayList<String> codes = new ArrayList<String>();

        // Entries with a null or empty product id are left out of both the request and the map.
        // For example, two entries with id "A" and one with none give codes [A, A] and map A to
        // both entries.
        for (AudioBookInfo audioInfo : items) {

            String paysBuyId = audioInfo.getPaysBuyProductId();

            if (paysBuyId != null && !paysBuyId.isEmpty()) {
                codes.add(paysBuyId);
                List<AudioBookInfo> existing = itemsByCode.get(paysBuyId);

                if (existing == null) {
                    existing = new ArrayList<AudioBookInfo>();
                    itemsByCode.put(paysBuyId, existing);
                }

                existing.add(audioInfo);
                Log.i(tag, "Mapping : " + paysBuyId + " \n with : " + audioInfo.getTitle() + " \n and Free value is " + audioInfo.isFree());
            }

        }

        audioPriceService.fetchPrices(codes, new AudioPriceService.PriceCallback() {
            @Override
            public void onSuccess(ArrayList<PriceInfo> p) {
                prices.clear();
                prices.addAll(p);
                Log.i(tag, "onRequestPriceSuccess : ");
                // Prices are applied to every entry mapped so far, not only to the items passed to
                // this call.
                applyPrices(p, itemsByCode);
            }

            @Override
            public void onFailure() {
                Log.i(tag, "onRequestPriceFail");
            }
        });
    }

    private void applyPrices(List<PriceInfo> prices, Map<String, List<AudioBookInfo>> mapping) {
        for (PriceInfo info : prices) {
            // Looks up entries by the code the price service returned, and each entry gets its
            // micro price from parseToolderPrice.
            List<AudioBookInfo> items = mapping.get(info.getCode());
            for (AudioBookInfo audioBookInfo: items){
                audioBookInfo.setGoogleMicroPrice(info.parseToolderPrice());
                Log.i(tag, "onRequestPriceSuccess : price " + info.getPriceText());
            }
        }
        // The refresh is posted to the handler so the adapter is notified on the thread that built
        // the fragment, whichever thread delivers the prices.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
