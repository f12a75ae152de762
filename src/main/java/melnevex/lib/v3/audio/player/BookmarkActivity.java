/*
 * Shows the bookmarks of the audiobook whose id AudioBookManager currently holds, and lets the
 * user play or delete them. setupViews loads the list with ObAudioBookmark.findAll, hands it to a
 * BookmarkAdapter and wires the listeners. A row tap closes the screen and broadcasts the
 * bookmark's time and chapter. A long press or the adapter's delete action asks for confirmation
 * before deleting. The bookmarks field is the list that row positions index into, so every reload
 * must pass the new list on to the adapter.
 */
package melnevex.lib.v3.audio.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.v3.audio.AudioBookManager;
import melnevex.lib.v3.audio.model.ObAudioBookmark;

public class BookmarkActivity extends Activity {

    private Context context = this;
    private String tag = "BookmarkActivity";


    /**
     * Each query replaces this list rather than changing it in place; positions from the ListView
     * and the adapter are looked up in whatever list it holds at that moment.
     */
    private List<ObAudioBookmark> bookmarks = new ArrayList<ObAudioBookmark>();
    private BookmarkAdapter bookmarkAdapter;
    private ImageView emptyImage;
    private ListView bookmarkList;
    /**
     * One dialog helper serves both delete paths, and each confirm and cancel action dismisses it
     * itself.
     */
    private ConfirmDialogHelper confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bookmark);
        setupViews();
    }

    private void setupViews() {
        // The query gets the column name "audiobook_id" and a one-element parameter list holding
        // the current audiobook id.
        List<Object> paramsSample = new ArrayList<Object>();
        paramsSample.add(AudioBookManager.getInstance().getAudioBookId());
        bookmarks = ObAudioBookmark.findAll("audiobook_id", paramsSample, context);
        // Runs before the adapter exists, which is fine because it only reads bookmarks and the
        // empty_view widget.
        updateEmptyView();

        confirmDialog = new ConfirmDialogHelper();
        bookmarkAdapter = new BookmarkAdapter(context, R.layout.item_bookmark, bookmarks);
        bookmarkAdapter.setOnItemActionListener(new BookmarkAdapter.OnItemActionListener() {

            @Override
            public void onDeleteClick(final int position) {
                confirmDialog.show(context, "Delete bookmark?", "Are you sure?", "Cancel", "OK"
                        , new Runnable() {

                            @Override
                            public void run() {
                                // position refers to the list shown when delete was tapped;
                                // deleteBookmark looks it up before its own reload replaces that
                                // list.
                                deleteBookmark(position);
                                reloadBookmarks();
                                confirmDialog.dismiss();
                            }
                        }, new Runnable() {

                            @Override
                            public void run() {
                                confirmDialog.dismiss();
                            }
                        });

            }

            // Left empty: row taps are handled by the ListView's item click listener set further
            // down.
            @Override
            public void onItemClick(final int position) {

            }
        });

        // The bookmark_back image works as a close control through clickListener.
        emptyImage = (ImageView) findViewById(R.id.bookmark_back);
        bookmarkList = (ListView) findViewById(R.id.bookmark_list);
        bookmarkList.setAdapter(bookmarkAdapter);

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        };

        AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playBookmark(position);
            }
        };

        AdapterView.OnItemLongClickListener listItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                confirmDialog.show(context, "Delete bookmark?", "Are you sure?", "Cancel", "OK"
                        , new Runnable() {

                            @Override
                            public void run() {
                                deleteBookmark(position);
                                confirmDialog.dismiss();
                            }
                        }, new Runnable() {

                            @Override
                            public void run() {
                                confirmDialog.dismiss();
                            }
                        });
                // Returning true consumes the long press, so the same row does not also start
                // playback.
                return true;
            }
        };
        bookmarkList.setOnItemLongClickListener(listItemLongClickListener);
        bookmarkList.setOnItemClickListener(listItemClickListener);
        emptyImage.setOnClickListener(clickListener);
    }

    private void deleteBookmark(int position) {
        // A position outside the current list throws IndexOutOfBoundsException; after the stored
        // record is deleted, reloadBookmarks refreshes both the list and the adapter.
        bookmarks.get(position).delete(context);
        reloadBookmarks();
    }

    private void playBookmark(int position) {
        // finish only schedules the close, so the broadcast below still goes out. The keys are
        // used as written: the time goes under "PAUSE" and the chapter under "STOP", and a
        // receiver of "ACTION_PLAYBOOKMARK" must read those keys.
        finish();
        Intent intent = new Intent("ACTION_PLAYBOOKMARK");
        intent.putExtra("PAUSE", bookmarks.get(position).getTime());
        intent.putExtra("STOP", bookmarks.get(position).getChapter());
        context.sendBroadcast(intent);
    }

    private void reloadBookmarks() {
        List<Object> paramsSample = new ArrayList<Object>();
        paramsSample.add(AudioBookManager.getInstance().getAudioBookId());
        bookmarks = ObAudioBookmark.findAll("audiobook_id", paramsSample, context);

        updateEmptyView();
        // Without this the adapter keeps the old list, and its rows stop matching the positions
        // looked up in bookmarks.
        bookmarkAdapter.setBookmarks(bookmarks);

    }

    public void updateEmptyView() {
        // With zero bookmarks the empty view is shown; otherwise GONE removes it from the layout
        // entirely.
        if (bookmarks.isEmpty()){
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }
}
