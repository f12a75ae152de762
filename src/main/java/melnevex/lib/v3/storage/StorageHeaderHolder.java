/*
 * Builds the storage header entirely in code and hands out each widget through a getter, so the
 * owning screen fills in the texts and wires the listeners. The constructor adds views to one
 * vertical LinearLayout in screen order: three texts, the total bar, the limit text and bar, a
 * loading row and the auto-delete switch. A row follows with the ask-before-delete switch, the
 * clear button and a hidden progress bar, and the category spinner comes last. Apart from the
 * views it keeps no state.
 */
package melnevex.lib.v3.storage;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import melnevex.lib.R;

/**
 * The header of the storage-usage list: used, free and total space, the limit bar, the delete
 * settings and the category filter.
 */
public class StorageHeaderHolder {
    /**
     * Vertical container; every other view sits under it, either directly or inside one of the two
     * rows.
     */
    private final LinearLayout rootView;
    private final TextView usedSizeText, freeSpaceText, totalText, limitText;
    private final SeekBar totalSeekBar, limitSeekBar;
    private final LinearLayout loadingLayout, autoDeleteContainer;
    private final SwitchCompat askBeforeDeleteSwitch, autoDeleteSwitch;
    private final Spinner categorySpinner;
    private final Button clearCacheButton;
    private final ProgressBar progressBar;

    public StorageHeaderHolder(Context context) {
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        usedSizeText = addText(context);
        freeSpaceText = addText(context);
        totalText = addText(context);
        totalSeekBar = new SeekBar(context);
        rootView.addView(totalSeekBar);
        limitText = addText(context);
        limitSeekBar = new SeekBar(context);
        rootView.addView(limitSeekBar);
        loadingLayout = new LinearLayout(context);
        loadingLayout.addView(new ProgressBar(context));
        rootView.addView(loadingLayout);
        askBeforeDeleteSwitch = new SwitchCompat(context);
        // Generated ids let the switches save and restore their checked state with the view
        // hierarchy, which Android does only for views that have an id.
        askBeforeDeleteSwitch.setId(View.generateViewId());
        askBeforeDeleteSwitch.setText("Ask before delete");
        autoDeleteSwitch = new SwitchCompat(context);
        autoDeleteSwitch.setId(View.generateViewId());
        autoDeleteSwitch.setText("Auto delete");
        // The auto-delete switch is added to the root, not to the container, so hiding the
        // container does not hide it.
        rootView.addView(autoDeleteSwitch);
        autoDeleteContainer = new LinearLayout(context);
        autoDeleteContainer.addView(askBeforeDeleteSwitch);
        clearCacheButton = new Button(context);
        clearCacheButton.setText(R.string.storage_clear_title);
        autoDeleteContainer.addView(clearCacheButton);
        progressBar = new ProgressBar(context);
        // GONE keeps it hidden and takes no space in the row until it is shown.
        progressBar.setVisibility(View.GONE);
        autoDeleteContainer.addView(progressBar);
        rootView.addView(autoDeleteContainer);
        categorySpinner = new Spinner(context);
        rootView.addView(categorySpinner);
    }

    /**
     * Adds the new text to rootView at once, so the order of the addText calls in the constructor
     * is the order on screen; rootView must be set before the first call.
     */
    private TextView addText(Context context) {
        TextView text = new TextView(context);
        rootView.addView(text);
        return text;
    }

    public View getRootView() {
        return rootView;
    }

    public TextView getUsedSizeText() {
        return usedSizeText;
    }

    public TextView getFreeSpaceText() {
        return freeSpaceText;
    }

    public TextView getTotalText() {
        return totalText;
    }

    public TextView getLimitText() {
        return limitText;
    }

    public SeekBar getTotalSeekBar() {
        return totalSeekBar;
    }

    public SeekBar getLimitSeekBar() {
        return limitSeekBar;
    }

    public LinearLayout getLoadingLayout() {
        return loadingLayout;
    }

    public LinearLayout getAutoDeleteContainer() {
        return autoDeleteContainer;
    }

    public SwitchCompat getAskBeforeDeleteSwitch() {
        return askBeforeDeleteSwitch;
    }

    public SwitchCompat getAutoDeleteSwitch() {
        return autoDeleteSwitch;
    }

    public Spinner getCategorySpinner() {
        return categorySpinner;
    }

    public Button getClearCacheButton() {
        return clearCacheButton;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
