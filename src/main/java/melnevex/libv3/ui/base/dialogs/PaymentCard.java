/*
 * Shows one channel group of cart items as a card: a list of item rows with a remove control, an
 * item count, an optional tax line, a total and a pay button. setItems must run before the card
 * shows anything, because it looks up the child views and builds the row adapter; the constructor
 * only inflates the layout. Removing a row asks for confirmation, then updates the subclass, the
 * static PaymentFragment.PaymentCart and the card's own list, in that order. Paying opens a picker
 * of the channels the items offer and hands the taxed total and item list to PurchaseManager,
 * whose completion reaches the abstract onRefresh through refreshListener.
 */
package melnevex.libv3.ui.base.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.library.DynamicHeightListview;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.RefreshCallback;
import melnevex.libv3.older.PurchaseManager;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.libv3.utilities.ResourceUtils;

public abstract class PaymentCard extends CardView {

	private TextView   titleText;
	private TextView   countText;
	private TextView   totalText;
	private ImageView  logoImage;
	private DynamicHeightListview itemList;
	private Button     payButton;
	/**
	 * The pattern always writes two decimals and groups thousands: 1234.5 becomes "1,234.50",
	 * while 0.5 becomes ".50" because the integer part is all optional digits. Separators come
	 * from the default locale.
	 */
	private DecimalFormat priceFormat  = new DecimalFormat("#,###.00", DecimalFormatSymbols.getInstance());
	private String                          currency;
	/**
	 * Card-local copy of the group's items. Positions in it are passed to PaymentCart.removeItem
	 * as indexes within the channel group, so its order must match PaymentCart.getItemsByChannel.
	 */
	private List<PaymentFragment.PaymentItem>   items        = new ArrayList<>();
	private ArrayAdapter<PaymentFragment.PaymentItem> itemAdapter;
	private FragmentActivity                activity;
	/**
	 * Channel group key given to setItems; it is used for cart removal and passed to
	 * PurchaseManager.
	 */
	private String                          channelKey;
	private String                          imageUrl;

	public PaymentCard(FragmentActivity activity) {
		super(activity);
		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		mInflater.inflate(ResourceIds.LayoutIds.payment_card, this, true);
	}

	public abstract void onRefresh();

	public abstract void onItemRemoved(PaymentFragment.PaymentItem itemRemoved);

	/**
	 * Passed to PurchaseManager as the purchase callback. It posts the card's onRefresh to the
	 * Handler of the thread that calls it, and any exception thrown by onRefresh is caught and
	 * dropped.
	 */
	private RefreshCallback refreshListener = new RefreshCallback() {
		@Override
		public void onRefresh () {
			// new Handler() binds to the calling thread's Looper, so this callback must arrive on
			// a thread that has one.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run () {
					try {
						PaymentCard.this.onRefresh();
					} catch (Exception ignored) {
					}
				}
			});
		}
	};

	/**
	 * Binds the items to the card's views
	 */
	private void bindViews() {
		// Does nothing for an empty list, so the views keep whatever they showed before. A fresh
		// adapter is created on every call and wraps the items list itself, so later removals from
		// items show after notifyDataSetChanged.
		if (!items.isEmpty()){
			Glide.with(getContext()).load(imageUrl).fitCenter().into(logoImage);
			itemAdapter = new ArrayAdapter<PaymentFragment.PaymentItem>(getContext(), ResourceIds.LayoutIds.payment_card_item, ResourceIds.IdRes.item_title, items) {
				@Override
				public View getView (final int position, View convertView, ViewGroup parent) {
					View sc = super.getView(position, convertView, parent);
					TextView title = (TextView) sc.findViewById(ResourceIds.IdRes.item_title);
					TextView price = (TextView) sc.findViewById(ResourceIds.IdRes.item_price);
					TextView description = (TextView) sc.findViewById(ResourceIds.IdRes.item_description);
					TextView subTitle = (TextView) sc.findViewById(ResourceIds.IdRes.item_subtitle);
					ImageView logo = (ImageView) sc.findViewById(ResourceIds.IdRes.item_logo);
					ImageView stampImage = (ImageView) sc.findViewById(ResourceIds.IdRes.item_stamp);
					View remove = sc.findViewById(ResourceIds.IdRes.item_remove);
					title.setText(getItem(position).getTitle());
					subTitle.setText(getItem(position).getSubtitle());
					// Items of type 3 show the stamp image and all other types hide it, which also
					// clears a stamp left on a recycled row.
					if (getItem(position).getType() == 3) {
						stampImage.setVisibility(View.VISIBLE);
					} else {
						stampImage.setVisibility(View.GONE);
					}
					price.setText(getItem(position).getCurrency() + " " + priceFormat.format(getItem(position).getPrice()));
					description.setText("(" + getItem(position).getDescription() + ")");
					// Clears the recycled row's bitmap before Glide loads the new image, so an old
					// logo does not linger.
					logo.setImageBitmap(null);
					Glide.with(getContext()).load(getItem(position).getImageUrl()).fitCenter().into(logo);
					// position is captured at each row binding; a reused row gets a new listener
					// with its new position on its next getView.
					remove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick (View v) {
							confirmRemove(position);
						}
					});
					return sc;
				}
			};
			itemList.setAdapter(itemAdapter);
			payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					showChannelPicker();
				}
			});
			itemAdapter.notifyDataSetChanged();
			updateTotals();
		}
	}

	/**
	 * Finds the card's child views
	 */
	private void findViews() {
		logoImage = (ImageView) findViewById(ResourceIds.IdRes.card_logo);
		itemList = (DynamicHeightListview) findViewById(ResourceIds.IdRes.card_item_list);
		titleText = (TextView) findViewById(ResourceIds.IdRes.card_tax);
		countText = (TextView) findViewById(ResourceIds.IdRes.card_count);
		totalText = (TextView) findViewById(ResourceIds.IdRes.card_total);
		payButton = (Button) findViewById(ResourceIds.IdRes.card_pay);
	}

	/**
	 * Sets the items shown in this card
	 * @param channelKey    key of channel
	 * @param list items
	 */
	public void setItems (String channelKey, List<PaymentFragment.PaymentItem> list) {
		// An empty or null list is ignored, leaving the previous items, channel key and views in
		// place. The card-wide currency and logo come from the first item only.
		if (!org.springframework.util.CollectionUtils.isEmpty(list)) {
			items.clear();
			currency = list.get(0).getCurrency();
			imageUrl = list.get(0).getLogoUrl();
			items.addAll(list);
			this.channelKey = channelKey;
			// Views are looked up here and not in the constructor, so updateTotals and bindViews
			// depend on setItems running first.
			findViews();
			bindViews();
		}
	}

	/**
	 * @param list contain items
	 * @return convert List PayItem to List PayItemInfo
	 */
	private List<PayItemInfo> toPayItems (List<PaymentFragment.PaymentItem> list) {
		// Builds one PayItemInfo per item in list order, from itemId2, quantity and payload.
		List<PayItemInfo> payItemInfos = new ArrayList<>();
		for (PaymentFragment.PaymentItem item : list) {
			payItemInfos.add(new PayItemInfo(item.getItemId2(), item.getQuantity(), item.getPayload()));
		}
		return payItemInfos;
	}

	/**
	 * position indexes both the card's items and the channel group in PaymentCart, so the removal
	 * goes through PaymentCart.removeItem with the same position and channelKey.
	 */
	private void confirmRemove (final int position) {
		String message = ResourceUtils.getString(getContext(), ResourceIds.StringIds.remove_item_message);
		ConfirmDialogs.show(
				getContext(),
				true,
				getContext().getString(ResourceIds.StringIds.remove_item_title),
				message,
				getContext().getString(ResourceIds.StringIds.remove_item_confirm),
				getContext().getString(ResourceIds.StringIds.remove_item_cancel),
				true,
				true,
				new ConfirmDialogs.CancelCallback() {
					@Override
					public void onButtonClicked () {
						// The removal runs from the callback given in the CancelCallback slot; the
						// ConfirmCallback below does nothing. onItemRemoved gets the item before
						// it leaves the list. The static cart is then updated while position still
						// refers to that item, and only after that is the local entry removed.
						PaymentCard.this.onItemRemoved(items.get(position));
						PaymentFragment.PaymentCart.removeItem(position, channelKey);
						items.remove(position);
						updateTotals();
						itemAdapter.notifyDataSetChanged();
					}
				}
				, new ConfirmDialogs.ConfirmCallback() {
					@Override
					public void onButtonClicked () {

					}
				});
	}

	/**
	 * Refreshes the count, tax and total from items. Exactly one item picks the cart_item_single
	 * string; any other count, e.g. 3, picks cart_item_plural.
	 */
	private void updateTotals () {
		if (!items.isEmpty()) {
			int count = items.size();
			if (count == 1) {
				countText.setText(getContext().getString(ResourceIds.StringIds.cart_items_label) + "(" + String.valueOf(count) + " "+ ResourceUtils.getString(getContext(),ResourceIds.StringIds.cart_item_single) + ") : ");
			} else {
				countText.setText(getContext().getString(ResourceIds.StringIds.cart_items_label) + "(" + String.valueOf(count) + " "+ResourceUtils.getString(getContext(),ResourceIds.StringIds.cart_item_plural) + ") : ");
			}

			//Tax Configuration
			String taxTextConfig = AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.tax_label);
			// An empty tax_label resource hides the tax line. Otherwise the line shows the label
			// plus 6 percent of the item sum, so a sum of 250 gives "15.00" followed directly by
			// the currency.
			if (taxTextConfig.isEmpty()) {
				titleText.setVisibility(GONE);
			} else {
				titleText.setText(Html.fromHtml("<font color='" + Color.RED + "'>" + taxTextConfig + " " + String.format("%.02f", getTax(6)) + currency + "</font>"));
				titleText.setVisibility(VISIBLE);
			}

			// Includes tax when a tax label is configured
			totalText.setText(priceFormat.format(getTotalWithTax()) + " " + currency);
		} else {
			// With no items, the count text shows the empty-cart string and the total is blanked;
			// the tax line is left as it was.
			countText.setText(ResourceUtils.getString(getContext(), ResourceIds.StringIds.cart_empty));
			totalText.setText("");
		}
	}

	/**
	 * @return calculated total with tax configuration
	 */
	private double getTotalWithTax () {
		// Sums item prices as doubles. When tax_label is non-empty the sum is scaled by 106/100,
		// so 250 becomes 265.0, matching the 6 percent shown by getTax(6). startPayment sends this
		// same value to the purchase.
		double total = 0;
		for (PaymentFragment.PaymentItem item : items) {
			total = item.getPrice() + total;
		}
		String taxConfig = AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.tax_label);
		if (!taxConfig.isEmpty()) { // Has tax configuration
			return 106.0 * total / 100.0;
		}
		return total;
	}

	/**
	 * Returns percentage percent of the summed prices without rounding; rounding happens only in
	 * the caller's format.
	 */
	private double getTax (int percentage) {
		double total = 0;
		for (PaymentFragment.PaymentItem item : items) {
			total = item.getPrice() + total;
		}
		return (percentage * total) / 100.0;
	}

	private void showChannelPicker () {
		// Null or empty items shows the empty-cart toast instead of the picker.
		if (org.springframework.util.CollectionUtils.isEmpty(items)) {
			ToastHelper.showToast(activity, ResourceUtils.getString(getContext(), ResourceIds.StringIds.cart_empty), 0);
			return;
		}

		// A channel with no image URL or no name keeps the row layout's defaults, since those
		// fields are set only when non-empty.
		ArrayAdapter<OthersLocalPaymentChannelInfo> channelAdapter = new ArrayAdapter<OthersLocalPaymentChannelInfo>(activity, ResourceIds.LayoutIds.payment_channel_item, ResourceIds.IdRes.channel_name, getChannels()) {
			@Override
			public View getView (int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				String imageUrl = getItem(position).getImageUrl();
				String channelName = getItem(position).getName();
				if (!TextUtils.isEmpty(imageUrl)) {
					ImageView logo = (ImageView) view.findViewById(ResourceIds.IdRes.channel_logo);
					Glide.with(activity).load(imageUrl).into(logo);
				}
				if (!TextUtils.isEmpty(channelName)) {
					TextView name = (TextView) view.findViewById(ResourceIds.IdRes.channel_name);
					name.setText(channelName);
				}
				return view;
			}
		};
		AlertDialog.Builder channelPicker = new AlertDialog.Builder(activity);
		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(ResourceIds.LayoutIds.payment_channel_title, null);
		TextView title = (TextView) v.findViewById(ResourceIds.IdRes.channel_title);
		// The note text is 10sp on phones and 14sp on tablets. When the channel_picker_note string
		// is empty, the title view is hidden.
		if (!AppConfig.isTablet) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		} else {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		String taxText = ResourceUtils.getString(activity, ResourceIds.StringIds.channel_picker_note);
		if (taxText.isEmpty()) {
			title.setVisibility(GONE);
		} else {
			title.setText(Html.fromHtml("<font color='" + Color.RED + "'>" + taxText + "</font>"));
			title.setPadding(30, 30, 30, 30);
			title.setVisibility(VISIBLE);
		}
		channelPicker.setCustomTitle(v);
		channelPicker.setAdapter(channelAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which) {
				// getChannels is rebuilt here, so which indexes the same order as the adapter's
				// list only while items is unchanged.
				startPayment(channelKey, getChannels().get(which));
			}
		});
        AlertDialog alert = channelPicker.create();
        alert.show();
	}

	private void startPayment (String channelKey, OthersLocalPaymentChannelInfo channel) {

		// Starts the purchase with the tax-adjusted total, the chosen channel's code and the items
		// as PayItemInfo; refreshListener is notified on completion.
		PurchaseManager manager  = new PurchaseManager(activity, AppConfigHolder.getInstance().getPurchaseConfig().getStoreInfo());
		manager.startPurchase(channelKey, getTotalWithTax(), channel.getCode(), toPayItems(items), refreshListener);
	}

	/**
	 * Merges the channels of all items and skips items whose channel list is null. Entries with
	 * the same name and code collapse into one: the list keeps the position of the first
	 * occurrence but the object from the last.
	 */
	public List<OthersLocalPaymentChannelInfo> getChannels () {
		List<OthersLocalPaymentChannelInfo> channels    = new ArrayList<>();
		LinkedHashMap<String, OthersLocalPaymentChannelInfo> channelMap = new LinkedHashMap<>();

		for (PaymentFragment.PaymentItem item : items) {
			if (item.getChannels() != null) {
				for (OthersLocalPaymentChannelInfo channel : item.getChannels()) {
					channelMap.put(channelKey(channel), channel);
				}
			}
		}
		channels.addAll(channelMap.values());
		return channels;
	}

	/**
	 * Dedup key made of the name, " : " and the code, so name "Card" with code "CC" gives "Card :
	 * CC".
	 */
	public String channelKey (OthersLocalPaymentChannelInfo channel) {
		return channel.getName() + " : " + channel.getCode();
	}

}
