/*
 * Shows a dialog whose ListView lists product choices grouped under three headed sections.
 * onCreateView inflates the layout and calls setupList. setupList removes the title bar, fills the
 * list through populateList and installs a click listener that compares the tapped item's id with
 * the ITEM constants. populateList builds three ProductItem lists from string resources and wraps
 * each in an ArrayAdapter made by createItemAdapter. It then registers those adapters, with their
 * header titles, in a SectionAdapter built by createSectionAdapter.
 */
package melnevex.libv3.ui.base.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.adapter.SectionAdapter;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.libv3.ResourceIds.ColorIds;
import melnevex.libv3.ResourceIds.DimenIds;
import melnevex.libv3.ResourceIds.IdRes;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StringIds;

public class ProductListDialog extends DialogFragment {

    private ListView listView;
    private View rootView;
    private Activity activity;
    private Context context;
    private ArrayAdapter<ProductItem> itemAdapter;
    private SectionAdapter sectionAdapter;

    /**
     * Item ids that the click listener compares against; populateList assigns 80001 through 80006
     * to the rows it creates.
     */
    public static final int ITEM_80001 = 80001;
    public static final int ITEM_80002 = 80002;
    public static final int ITEM_80003 = 80003;
    public static final int ITEM_80004 = 80004;
    public static final int ITEM_80005 = 80005;
    public static final int ITEM_80006 = 80006;
    public static final int ITEM_80007 = 80007;
    public static final int ITEM_80008 = 80008;
    public static final int ITEM_80009 = 80009;
    public static final int ITEM_80010 = 80010;
    public static final int ITEM_80011 = 80011;
    public static final int ITEM_80012 = 80012;
    public static final int ITEM_80013 = 80013;
    public static final int ITEM_80014 = 80014;
    public static final int ITEM_80015 = 80015;
    public static final int ITEM_80016 = 80016;

    public ProductListDialog() {
    }

    /**
     * Lets a caller supply the activity and context up front; the no-argument constructor leaves
     * both null for onCreate to fill.
     */
    public ProductListDialog(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the no-argument constructor was used, as happens when the framework recreates a
        // fragment, both fields fall back to the host activity.
        if (this.activity == null) {
            this.activity = getActivity();
            this.context = this.activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root layout params are not resolved
        // against a container.
        this.rootView = inflater.inflate(LayoutIds.dialog_product_list, null, false);

        this.setupList();

        return this.rootView;
    }

    /*
     * Method to set up a ListView which displays product choices.
     */
    private void setupList() {
        // requestFeature must come before content is added to the window. DialogFragment sets the
        // returned view as content after onCreateView, so placing the call here keeps that order.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        listView = (ListView) this.rootView.findViewById(IdRes.list_products);

        populateList(this.activity, listView, this.context);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up through the list's adapter, which is the SectionAdapter
                // set in populateList.
                ProductItem item = (ProductItem) parent.getItemAtPosition(position);
                if (item.getId() == ITEM_80001) {

                } else if (item.getId() == ITEM_80002) {

                } else if (item.getId() == ITEM_80003) {

                } else if (item.getId() == ITEM_80004) {

                } else if (item.getId() == ITEM_80005) {

                } else if (item.getId() == ITEM_80006) {

                }
            }
        });
    }

    /**
     * Method responsible for populate list section.
     *
     * @param activity The activity.
     * @param view     ListView to be populated.
     * @return the populated ListView.
     */
    private ListView populateList(Activity activity, ListView view, Context context) {
        // Needs a logged-in account with a profile, since every link of this chain is
        // dereferenced. The display name is passed into the first row of section one.
        String username = ServiceLocator.getInstance().getAccount().getProfile().getUserInfo().getDisplayName();

        List<ProductItem> section1, section2, section3;

        section1 = new ArrayList<>();
        // Row text comes from string resources. Section one's first row and section three's only
        // row reuse their section title strings, which also label the headers below.
        section1.add(new ProductItem(ITEM_80001, context.getResources().getString(StringIds.section_one_title), "", username, true));
        section1.add(new ProductItem(ITEM_80002, context.getResources().getString(StringIds.section_one_item_two), "", "", true));
        section1.add(new ProductItem(ITEM_80003, context.getResources().getString(StringIds.section_one_item_three), "", "", true));

        section2 = new ArrayList<>();
        section2.add(new ProductItem(ITEM_80004, context.getResources().getString(StringIds.section_two_item_one), "", "", true));
        section2.add(new ProductItem(ITEM_80005, context.getResources().getString(StringIds.section_two_item_two), "", "", true));

        section3 = new ArrayList<>();
        section3.add(new ProductItem(ITEM_80006, context.getResources().getString(StringIds.section_three_title), "", "", true));

        ArrayAdapter<ProductItem> itemAdapter1, itemAdapter2, itemAdapter3;

        itemAdapter1 = createItemAdapter(activity, section1);
        itemAdapter2 = createItemAdapter(activity, section2);
        itemAdapter3 = createItemAdapter(activity, section3);
        // Must run before the addSection calls, because they use the sectionAdapter field that it
        // assigns.
        createSectionAdapter();

        // Sections are added in the order one, two, three, each pairing a header title with the
        // adapter that holds that section's rows.
        sectionAdapter.addSection(context.getResources().getString(StringIds.section_one_title), itemAdapter1);
        sectionAdapter.addSection(context.getResources().getString(StringIds.section_two_title), itemAdapter2);
        sectionAdapter.addSection(context.getResources().getString(StringIds.section_three_title), itemAdapter3);

        view.setAdapter(sectionAdapter);

        return view;
    }

    /*
     * Method to create generic adapter used to display items in the sectionAdapter
     */
    private ArrayAdapter<ProductItem> createItemAdapter(Context context, final List<ProductItem> items) {
        // The adapter gets resource id 0 and no backing list, so getView and getCount read the
        // captured items list directly. The itemAdapter field is overwritten on each call, so
        // after populateList it holds the third section's adapter.
        itemAdapter = new ArrayAdapter<ProductItem>(this.context, 0) {
            @Override
            public View getView(int position, View itemView, ViewGroup parent) {
                    // A recycled row is reused as a ProductItemView; a new one is made only when
                    // the list passes null.
                    ProductItemView view = (ProductItemView) itemView;
                    if (view == null) {
                        view = new ProductItemView(this.getContext());
                    }

                    // Subtitle and badge visibility are set before bind. Both branches run on
                    // every call, so a recycled view doesn't keep the previous row's state.
                    if (items.get(position).getSubtitle().isEmpty()){
                        view.hideSubtitle();
                    } else {
                        view.showSubtitle();
                    }

                    if (items.get(position).isSelected()) {
                        view.showBadge();
                    } else {
                        view.hideBadge();
                    }

                    view.bind(items.get(position));
                    return view;
            }

            @Override
            public int getCount() {
                return items.size();
            }
        };
        return this.itemAdapter;
    }

    /*
     * Method to create SectionAdapter which will hold all ArrayAdapter instances
     */
    private void createSectionAdapter() {
        // getView inflates a fresh item_section_header view for every position, ignoring
        // convertView, and styles its TextView from resources.
        this.sectionAdapter = new SectionAdapter(activity, new ArrayAdapter<String>(this.activity, LayoutIds.item_section_header) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = View.inflate(getContext(), LayoutIds.item_section_header, null);

                String item = getItem(position);

                TextView textView = (TextView) v.findViewById(IdRes.txt_section_header);

                // A non-empty title gets a 25 px left margin and 10 px top and bottom margins,
                // bold left-aligned text, and size and color from resources. An empty title hides
                // the TextView with GONE.
                if (!item.isEmpty()) {
                    LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    margins.setMargins(25, 10, 0, 10);
                    textView.setLayoutParams(margins);
                    textView.setTextSize(activity.getResources().getDimension(DimenIds.section_header_text_size));
                    textView.setTextColor(activity.getResources().getColor(ColorIds.section_header_text));
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setGravity(Gravity.LEFT);
                    textView.setText(item);
                } else {
                    textView.setVisibility(View.GONE);
                }


                return v;
            }
        });
    }
}
