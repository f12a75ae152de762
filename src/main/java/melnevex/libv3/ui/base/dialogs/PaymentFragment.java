/*
 * Hosts the cart as a frameless dialog that lists one PaymentCard per channel group, while the
 * cart itself lives in static state in PaymentCart. PaymentCart keeps items and their PayItemInfo
 * entries as parallel lists, prepended together on add and removed at the same index, plus the
 * ordered channel keys that define the groups. The list adapter reads group keys and grouped items
 * from PaymentCart on every call, so the cards reflect the current cart whenever the list
 * refreshes. When cart sync is on, opening the view also sends a cart request built from the
 * items' codes through a RoboSpice manager that is started in onStart and stopped in onStop.
 */
package melnevex.libv3.ui.base.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.settings.PaymentSettings;
import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.cart.CartManager;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;

public class PaymentFragment extends DialogFragment {

	/**
	 * Static, process-wide cart shared by every PaymentFragment and PaymentCard. The list getters
	 * return the live lists, so callers see and can change the same state.
	 */
	public static class PaymentCart {
		private static List<PaymentItem>                 items       = new ArrayList<>();
		private static List<String>                      groupKeys   = new ArrayList<>(); //channel keys
		private static List<PayItemInfo>                 payInfos    = new ArrayList<>();
		private static double                            total       = 0.0;
		/**
		 * Cache rebuilt by each getGroupedItems call. The same map object is returned every time,
		 * so a held reference changes with later calls.
		 */
		private static Map<String, List<PaymentItem>>    itemsByChannel = new HashMap<>();

		public static List<PaymentItem> getItems () {
			return items;
		}

		/**
		 * Groups follow groupKeys order, and a key whose items are all gone maps to an empty list.
		 */
		public static Map<String, List<PaymentItem>> getGroupedItems () {
			itemsByChannel.clear();
			for (String channelKey : groupKeys) {
				List<PaymentItem> items = getItemsByChannel(channelKey);
				itemsByChannel.put(channelKey, items);
			}
			return itemsByChannel;
		}

		public static List<String> getGroupKeys () {
			return groupKeys;
		}

		public static List<PaymentItem> getItemsByChannel (String channelKey) {
			List<PaymentItem> itemList = new ArrayList<>();
			for (PaymentItem item : items) {
				// Every item must have a non-null getChannel, since equals is called on it.
				if (item.getChannel().equals(channelKey)) {
					itemList.add(item);
				}
			}
			return itemList;
		}

		public static List<PayItemInfo> getPayInfos () {
			return payInfos;
		}

		/**
		 * Clears only the running total; items, keys and pay infos stay.
		 */
		public static void resetTotal () {
			total = 0.0;
		}

		/**
		 * New items go to the front of both items and payInfos, so index i of one matches index i
		 * of the other. A new channel key also goes to the front of groupKeys, and a repeated key
		 * is not added again.
		 */
		public static void addItem (PaymentItem item, PayItemInfo payInfo) {
			items.add(0, item);
			if (!groupKeys.contains(item.getChannel())) groupKeys.add(0, item.getChannel());
			payInfos.add(0, payInfo);
			total += item.getPrice();
		}

		public static void removeItem (int itemIndex, String channelKey) {
			// itemIndex is a position within the channel's group, as a PaymentCard sees it, not
			// within the whole cart. A key that is not in groupKeys gives null from the map, and
			// this line then throws NullPointerException.
			PaymentItem removed = getGroupedItems().get(channelKey).get(itemIndex);
			total -= removed.getPrice();
			// indexOf finds the first equal item in the cart, and the same index is removed from
			// payInfos to keep the two lists parallel. The group key is dropped once its group is
			// empty.
			int cartIndex = items.indexOf(removed);
			items.remove(cartIndex);
			payInfos.remove(cartIndex);
			if (org.springframework.util.CollectionUtils.isEmpty((Collection) getGroupedItems().get(channelKey))) {
				groupKeys.remove(channelKey);
			}
		}
	}

	public interface PaymentItem {
		float getPrice ();

		String getCurrency ();

		String getTitle ();

		String getSubtitle ();

		String getDescription ();

		String getChannel (); //channel key

		List<OthersLocalPaymentChannelInfo> getChannels ();

		String getItemId2 ();

		String getCode ();

		String getGroupName ();

		int getQuantity ();

		String getImageUrl ();

		String getLogoUrl (); // Channel image

		int getType ();

		String getPayload ();

		String getContentId ();
	}

	/**
	 * Created eagerly; getInstance builds a new one only if this field was set to null.
	 */
	public static   PaymentFragment                               instance       = new PaymentFragment();
	private         View                                          contentView;
	private         SpiceManager                                  spiceManager   = new SpiceManager(JacksonSpringAndroidSpiceService.class);
	private         ListView                                      listView;
	private         BaseAdapter                                   adapter;

	public static PaymentFragment getInstance () {
		if (instance == null) {
			instance = new PaymentFragment();
		}
		return instance;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
	}

	@Override
	public void onStart () {
		super.onStart();
		// Starts RoboSpice tied to the host activity. onStop stops it, so requests run only
		// between the two.
		if (!spiceManager.isStarted()) {
			spiceManager.start(getActivity());
		}
	}

	@Override
	public void onStop () {
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onStop();
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: setupList needs contentView, and requestChannels reads the cart at the
		// moment the view is created.
		contentView = inflater.inflate(ResourceIds.LayoutIds.payment_fragment, null, false);
		setupList();
		requestChannels();
		return contentView;
	}

	@Override
	public void onDestroyView () {
		super.onDestroyView();
		// Views are released here, while the static cart keeps its contents.
		contentView = null;
		listView = null;
		adapter = null;
	}

	/**
	 * Runs only with cart sync enabled, and the token stays empty for a user who is not logged in.
	 * Type 1 items contribute their code and any other type contributes group name then code. For
	 * example, a type 1 item with code A followed by a type 2 item with group G and code B gives
	 * A, G, B, in cart order.
	 */
	private void requestChannels () {
		if (AppConfig.cartSyncEnabled) {
			String userToken = "";
			if (ServiceLocator.getInstance().getUserSession().isLoggedIn()) { userToken = ServiceLocator.getInstance().getUserSession().getAccount().getProfile().getToken(); }
			List<String> channelCodeList = new ArrayList<>();
			for (PaymentItem item : PaymentCart.getItems()) {
				if (item.getType() == 1) {
					channelCodeList.add(item.getCode());
				} else {
					channelCodeList.add(item.getGroupName());
					channelCodeList.add(item.getCode());
				}
			}
			String[] channelCodes = channelCodeList.toArray(new String[channelCodeList.size()]);
			com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Object> request = CartManager.getInstance().getCartRequests().createRequest(channelCodes, userToken);
			executeRequest(request);
		}
	}

	private void executeRequest (com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Object> request) {
		spiceManager.execute(request, new RequestListener<Object>() {

			@Override
			public void onRequestFailure (SpiceException spiceException) {
			}

			@Override
			public void onRequestSuccess (Object result) {
			}
		});
	}

	private void setupList () {
		listView = (ListView) contentView.findViewById(ResourceIds.IdRes.payment_list);
		adapter = new BaseAdapter() {
			@Override
			public int getCount () {
				// One row per channel group key.
				return PaymentCart.getGroupKeys().size();
			}

			// Rebuilds the grouped map on each call and returns the group at that key position.
			public List<PaymentItem> getGroup (int position) {
				return PaymentCart.getGroupedItems().get(PaymentCart.getGroupKeys().get(position));
			}

			@Override
			public Object getItem (int position) {
				return getGroup(position);
			}

			@Override
			public long getItemId (int position) {
				return 0;
			}

			@Override
			public View getView (final int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as a PaymentCard. Only a new row gets the subclass
				// whose onRefresh closes this dialog and reports success, and whose onItemRemoved
				// rebinds every card through notifyDataSetChanged.
				PaymentCard card = convertView == null ? new PaymentCard(getActivity()) {

					@Override
					public void onRefresh () {
						PaymentFragment.this.dismiss();
						ToastHelper.showPaymentResult(PaymentFragment.this, true);
					}

					@Override
					public void onItemRemoved (PaymentItem item) {
						notifyDataSetChanged();
					}
				} : (PaymentCard) convertView;
				// A null group skips setItems, leaving a reused card showing its previous group.
				if (getGroup(position) != null) {
					card.setItems(PaymentCart.getGroupKeys().get(position), getGroup(position));
				}
				return card;
			}
		};
		listView.setAdapter(adapter);
	}

	/**
	 * Works like PaymentCard.getChannels but over the whole cart, converting each channel to a
	 * PaymentChannel with id 0, and here every item needs a non-null channel list. Duplicates by
	 * name and code keep the first position and the last values.
	 */
	public List<PaymentSettings.PaymentChannel> getChannels () {
		List<PaymentSettings.PaymentChannel> channels    = new ArrayList<>();
		LinkedHashMap<String, PaymentSettings.PaymentChannel> channelMap = new LinkedHashMap<>();

		for (PaymentItem item : PaymentCart.getItems()) {
			for (OthersLocalPaymentChannelInfo channel : item.getChannels()) {
				channelMap.put(channelKey(channel),
						new PaymentSettings.PaymentChannel(
								0,
								channel.getName(),
								channel.getImageUrl(),
								channel.getCode())
				);
			}
		}
		channels.addAll(channelMap.values());
		return channels;
	}

	public String channelKey (OthersLocalPaymentChannelInfo channel) {
		return channel.getName() + " : " + channel.getCode();
	}

}
