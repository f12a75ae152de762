/*
 * Builds a ListView of the names of the audiobooks in an audio widget result, titling the dialog
 * with the widget's title, or with widgetId when the result has none. A tapped book is opened
 * through ShopLinkHandler on the dialog's request manager, with the title as the source tag. The
 * request manager runs from onStart to onStop.
 */
package melnevex.libv3.ui.browse.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * Lists the audiobooks of one audio widget under the widget's title. Choosing one opens its
 * detail through ShopLinkHandler.
 */
public class WidgetDialog extends DialogFragment {

    private SpiceRequestManager requestManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);
    private ObAudioWidgetCoreRequestResult result;
    private String widgetId;

    public WidgetDialog(ObAudioWidgetCoreRequestResult result, String widgetId) {
        this.result = result;
        this.widgetId = widgetId;
    }

    @Override
    public void onStart() {
        super.onStart();
        requestManager.start(getActivity());
    }

    @Override
    public void onStop() {
        requestManager.shouldStop();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<AudioBookInfo> books = new ArrayList<>();
        List<String> names = new ArrayList<>();
        String title = widgetId;
        // At any null level the title stays widgetId; the book list stays empty unless the result
        // holds a list of books.
        if (result != null && result.getResult() != null) {
            title = result.getResult().getTitle();
            if (result.getResult().getAudioBooks() != null) {
                books.addAll(result.getResult().getAudioBooks());
            }
        }
        for (AudioBookInfo book : books) {
            // The name is preferred and the title used when it is null.
            names.add(book.getName() != null ? book.getName() : book.getTitle());
        }
        // getDialog is null when the fragment is not shown as a dialog, and then no title is set.
        if (getDialog() != null) {
            getDialog().setTitle(title);
        }
        // A final copy that the anonymous listener can capture.
        final String sourceTag = title;
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // books and names are built in the same order, so the position indexes both.
                new ShopLinkHandler(getActivity(), requestManager).openItem(books.get(position), sourceTag);
            }
        });
        return listView;
    }
}
