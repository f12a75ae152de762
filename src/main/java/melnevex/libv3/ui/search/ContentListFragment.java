/*
 * Shows search results as a grid of content cells and pages in more shop results as the user
 * scrolls to the end. newInstance copies the given cells and stores the content type, query and
 * callback; onViewCreated then builds the grid, the adapter, the loading dialog and the first
 * price fetch. Appended cells are priced by a further fetch, and the adapter redraws from the same
 * list the fragment appends to. Audio cell clicks reach itemActionListener, which opens content,
 * adds to the library or plays a short sample through one shared MediaPlayer while pausing
 * MusicService. The spice manager is started in onStart and told to stop in onStop, so requests
 * are made between those two calls.
 */
package melnevex.libv3.ui.search;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.ookbeeme.service.audiobook.BookDetail;
import melnevex.lib.ookbeeme.service.audiobook.BookDetailResponse;
import melnevex.lib.ookbeeme.service.audiobook.BooleanValueResponse;
import melnevex.lib.ookbeeme.service.audiobook.WidgetRequestFactory;
import melnevex.lib.ui.custom.popup.ActionPopup;
import melnevex.lib.v3.audio.AudioChapterHelper;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.libv3.AudioDetailCallback;
import melnevex.libv3.R;
import melnevex.libv3.callback.BookActionCallback;
import melnevex.libv3.callback.FragmentFeatureActionHandler;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.price.paysbuy.PaysbuyPriceFetcher;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseInfo;
import melnevex.libv3.servicev4.shop.search.model.SearchShopResult;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;
import melnevex.libv3.ui.base.dialogs.ActivityPlaybackListener;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.dialogs.PaymentFragment;
import melnevex.libv3.ui.action.listener.ContentActionListener;
import melnevex.libv3.ui.feature.BannerItem;
import melnevex.libv3.ui.purchase.PurchaseOptionsLauncher;
import melnevex.libv3.ui.item.source.CachedItem;
import melnevex.libv3.ui.content.cell.ContentCell;
import melnevex.libv3.ui.content.cell.LibraryCell;
import melnevex.libv3.ui.content.cell.SelectableCell;
import melnevex.libv3.ui.content.AudioViewHolder;
import melnevex.libv3.ui.content.BookViewHolder;
import melnevex.libv3.ui.content.ContentViewHolder;
import melnevex.libv3.ui.content.UserLibraryViewHolder;
import melnevex.libv3.utilities.ContentNavigator;
import melnevex.libv3.utilities.LibraryManager;
import melnevex.libv3.utilities.SamplePlayer;
import melnevex.libv3.utilities.ShopLinkHandler;
import melnevex.libv3.utilities.UrlRouter;

public class ContentListFragment extends BaseFragment {

	/**
	 * Holds the fragment's own cell list, because the fragment passes that list in. Cells appended
	 * by appendWidgets therefore appear after notifyDataSetChanged without being copied. Each cell
	 * maps to one of five view types, and each type has its own holder class.
	 */
	public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * This empty list is replaced by the constructor argument before any binding happens.
		 */
		private List<ContentCell> items = new ArrayList<>( );
		/**
		 * Holder for section title rows (typeNone); onBindViewHolder puts the cell's link url text
		 * into title.
		 */
		public class HeaderViewHolder extends RecyclerView.ViewHolder {
			public View view;
			public TextView title;

			public HeaderViewHolder(View view) {
				super(view);
				this.view = view;
				title = (TextView) view.findViewById(R.id.title);
			}

		}

		public ContentAdapter(List<ContentCell> items) {
			this.items = items;
		}

		/**
		 * Clears any pending Glide load and image on the cover view, so a reused holder never
		 * shows or receives the previous item's picture. Header rows have no cover, so they return
		 * early. The casts depend on onCreateViewHolder having built the matching holder class for
		 * each type.
		 */
		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			super.onViewRecycled(holder);

			final int viewType = holder.getItemViewType();
			if (viewType == typeNone)
				return;

			View coverView = null;

			if (viewType == typeSection) coverView = ((UserLibraryViewHolder) holder).getCoverImage();
			else if (viewType == typeAudio) coverView = ((AudioViewHolder) holder).getCoverView();
			else if (viewType == typeSkillLane) coverView = ((BookViewHolder) holder).getCoverView();
			else coverView = ((ContentViewHolder) holder).getCoverView();

			Glide.clear(coverView);
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			super.onAttachedToRecyclerView(recyclerView);

			// Two rows' worth of holders per type; for example, a span count of 3 keeps up to 6
			// recycled holders each for section, audio, default and SkillLane. Header rows keep
			// the pool's default limit.
			final int poolSize = 2 * recyclerView.getContext().getResources().getInteger(R.integer.grid_span_count);

			recyclerView.getRecycledViewPool().setMaxRecycledViews(typeSection, poolSize);
			recyclerView.getRecycledViewPool().setMaxRecycledViews(typeAudio, poolSize);
			recyclerView.getRecycledViewPool().setMaxRecycledViews(typeDefault, poolSize);
			recyclerView.getRecycledViewPool().setMaxRecycledViews(typeSkillLane, poolSize);
		}

		/**
		 * The codes only need to be distinct from one another; they are compared in
		 * getItemViewType, onCreateViewHolder, onBindViewHolder and onViewRecycled.
		 */
		private int typeSection = 1;
		private int typeAudio = 2;
		private int typeDefault = 3;
		private int typeNone = 4;
		private int typeSkillLane = 5;

		/**
		 * The order of checks decides the type. A LibraryCell is a section whatever its content
		 * type, and NONE, AUDIO and SKILLLANE are tested next. For example, a LibraryCell with
		 * AUDIO content gets typeSection, not typeAudio.
		 */
		@Override
		public int getItemViewType(int position) {
			final ContentCell item = items.get(position);
			if (item instanceof LibraryCell) {
				return typeSection;
			} else if (item.getContentType() == ContentType.NONE) {
				return typeNone;
			} else if (item.getContentType() == ContentType.AUDIO) {
				return typeAudio;
			} else if (item.getContentType() == ContentType.SKILLLANE) {
				return typeSkillLane;
			} else {
				return typeDefault;
			}
		}

		/**
		 * The audio holder gets itemActionListener, so its clicks land in this fragment's
		 * handlers. The SkillLane holder is given a feature action handler and overrides item
		 * clicks.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder vh;
			if (viewType == typeSection) {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_library, parent, false);

				vh = new UserLibraryViewHolder(view, getActivity(), spiceManager, ContentType.NONE);
			} else if (viewType == typeNone) {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_header, parent, false);

				vh = new HeaderViewHolder(view);
			} else if (viewType == typeAudio) {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_grid, parent, false);

				final AudioViewHolder audioViewHolder = new AudioViewHolder(view, getActivity(), spiceManager, ContentType.AUDIO);

				audioViewHolder.setActionListener(itemActionListener);
				vh = audioViewHolder;
			} else if (viewType == typeSkillLane) {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skilllane, parent, false);

				vh = new BookViewHolder(view, spiceManager, 
						new FragmentFeatureActionHandler(ContentListFragment.this, spiceManager, ContentType.SKILLLANE.getIntValue()), ContentType.SKILLLANE.getIntValue()) {
					@Override
					public void onItemClick(View view, BannerItem item) {
						// SkillLane items bypass the shop handler and are routed by URL with the
						// SkillLane hint, title, link, content type value and visibility flag.
						UrlRouter.routeUrl(getActivity(), UrlRouter.HINT_SKILLLANE, item.getTitle(), item.getLinkUrl(), item.getContentType().getIntValue(), item.isVisible());
					}
				};
			} else {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_grid, parent, false);

				vh = new ContentViewHolder(view, getActivity(), spiceManager, ContentType.NONE);
			}

			return vh;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

			final ContentCell item = items.get(position);

			// Branches on the holder's type rather than recomputing it from the item. The audio
			// branch also requires AUDIO content before it casts.
			final int itemViewType = holder.getItemViewType();
			if (itemViewType == typeSection) {
				final UserLibraryViewHolder viewHolder = (UserLibraryViewHolder) holder;
				viewHolder.bind(item);
			} else if (itemViewType == typeNone) {
				HeaderViewHolder vh = (HeaderViewHolder) holder;

				vh.title.setText(item.getLinkUrl());
			} else if (itemViewType == typeAudio && item.getContentType() == ContentType.AUDIO) {
				final AudioViewHolder viewHolder = (AudioViewHolder) holder;
				// The index listener and position are how selectedPosition gets set, and
				// onSampleClick later reads that position from items.
				viewHolder.setIndexListener(positionListener);
				viewHolder.setPosition(position);
				viewHolder.bind(item);

			} else if (itemViewType == typeSkillLane) {
				final BookViewHolder viewHolder = (BookViewHolder) holder;
				viewHolder.setMenuType(position);
				viewHolder.bind(item);
			} else {
				final ContentViewHolder viewHolder = (ContentViewHolder) holder;
				// A new shop action handler is created on every bind and keyed by that cell's
				// content type value.
				viewHolder.setListener(new FragmentShopActionHandler(ContentListFragment.this, spiceManager, item.getContentType().getIntValue()));
				viewHolder.setPosition(position);
				viewHolder.bind(item);
			}
		}

		@Override
		public void setHasStableIds(boolean hasStableIds) {
			super.setHasStableIds(hasStableIds);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	private ContentAdapter adapter;

	private ContentType contentType;
	private String query;
	private BookActionCallback widgetCallback;

	/**
	 * Filled by setContent, grown by appendWidgets, and read by the adapter, the span lookup, the
	 * scroll paging count and onSampleClick.
	 */
	private List<ContentCell> items = new ArrayList<>();

	protected melnevex.libv3.ui.base.dialogs.LoadingDialog loadingDialog;

	/**
	 * Shared with every holder, navigator and handler created here; started in onStart and stopped
	 * in onStop.
	 */
	private SpiceRequestManager spiceManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);

	/**
	 * Allows only one page request to be in flight at a time.
	 */
	private boolean loadingMore = false;

	private Handler handler = new Handler();

	/**
	 * Records whether MusicService was playing when a sample started, so that stopping or
	 * finishing the sample resumes it.
	 */
	private boolean musicServiceActive = false;

	/**
	 * Each click handler writes its own code here before opening content; playAudio and
	 * ContentNavigator pass the value on, and it starts at -1.
	 */
	private int sourceType = -1;

	private final int unset = -1;

	/**
	 * Adapter position last reported by an audio holder through positionListener; it stays unset
	 * until the first report.
	 */
	private int selectedPosition = unset;

	private AudioViewHolder.IndexListener positionListener = new AudioViewHolder.IndexListener() {
		@Override
		public void onIndexChanged(int index) {
			selectedPosition = index;
		}
	};

	/**
	 * Audio item whose sample is active or loading; it is kept after stopping so a repeat tap can
	 * be recognised.
	 */
	private AudioBookInfo currentItem;

	private SelectableCell selectedItemView;

	/**
	 * Last fetched sample detail. It is reused when its audio id matches the tapped item, which
	 * avoids a second request.
	 */
	private BookDetail audioSample;

	/**
	 * Each navigation handler sets sourceType first and then opens the link, because playAudio and
	 * ContentNavigator read sourceType at the moment of the call.
	 */
	private ContentActionListener itemActionListener = new ContentActionListener() {

		@Override
		public void onPlayClick(AudioBookInfo item) {
			sourceType = 14;

			// The sample player is stopped before chapter playback starts so the two do not sound
			// together.
			stopSamplePlayback();

			AudioChapterHelper.play(getActivity(), item, spiceManager, new ActivityPlaybackListener(getActivity()));
		}

		@Override
		public void onAddToLibraryClick(AudioBookInfo item) {
			// Does nothing when no user is logged in. Otherwise it shows the dialog and asks the
			// library service to add the item's link id for the account profile; success and
			// failure both close the dialog and show a toast.
			if (ServiceLocator.getInstance().getAccountManager().isLoggedIn()) {
				loadingDialog.show(false, getString(R.string.please_wait));
				final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getServiceFactory().getLibraryService().requestAddToLibrary(ServiceLocator.getInstance().getAccountManager().getAccount().getProfile(), item.getLinkId(), 2);

				spiceManager.execute(request, new RequestListener<BooleanValueResponse>() {

					@Override
					public void onRequestSuccess(BooleanValueResponse result) {
						onAdded(result);
					}

					@Override
					public void onRequestFailure(SpiceException spiceException) {
						hideLoading();

						Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
					}

					public void onAdded(BooleanValueResponse result) {
						hideLoading();

						// The request can succeed while the returned value is false, and that case
						// is reported as a failure.
						if (result.getData().getValue()) {
							Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}

		@Override
		public void onItemLongClick(AudioBookInfo item) {
		}

		@Override
		public void onMostPopularClick(AudioBookInfo item, String url) {
			sourceType = 7;

			playAudio(item.getLinkUrl());
		}

		@Override
		public void onPopularWeekClick(String url, ActionPopup actionPopup) {
			sourceType = 3;

			playAudio(url);
		}

		@Override
		public void onAudioHashTagClick(String url, ActionPopup actionPopup, int hashTagId) {
			sourceType = 4;

			final ContentNavigator navigator = new ContentNavigator(getActivity(), ContentType.AUDIO.getIntValue(), sourceType, spiceManager);
			navigator.openHashTag(url);
		}

		@Override
		public void onBookHashTagClick(String url, ActionPopup actionPopup) {
			sourceType = 2;

			final ContentNavigator navigator = new ContentNavigator(getActivity(), ContentType.BOOK.getIntValue(), sourceType, spiceManager);
			navigator.attachPopup(url, actionPopup);

			navigator.trackClick(url);
			navigator.open(url);
		}

		@Override
		public void onNewContentClick(AudioBookInfo item) {
			sourceType = 8;
			playAudio(item.getLinkUrl());

		}

		@Override
		public void onSampleClick(AudioBookInfo item) {

			// Sample tapping toggles playback. For example, on the first tap on item 42 no sample
			// is cached, so requestSample runs. A second tap on 42 finds it active and selected,
			// stops it and returns because both ids match. A third tap finds audioSample already
			// holding id 42 and replays it without a request.
			final SelectableCell selectedCell = (SelectableCell) items.get(selectedPosition);
			if (currentItem != null && selectedItemView != null && currentItem.isActiveSample() && selectedItemView.isSelected()) {
				stopSamplePlayback();

				if (currentItem.getId() == item.getId() && Integer.parseInt(selectedItemView.getBadge()) == item.getId())
					return;

			}

			currentItem = item;
			selectedItemView = selectedCell;

			currentItem.setActiveSample(true);
			selectedItemView.setSelected(true);

			// currentItem's id is set from its link url in requestSample, so this id comparison
			// works only after one request has been made.
			if (audioSample == null || audioSample.getAudioId() != currentItem.getId()) {
				requestSample();
			} else {
				loadingDialog.show(false, "Loading");

				playSample();
			}

			// Redraws every cell so the selection and active-sample marks show.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onRecentPopularClick(AudioBookInfo item) {
			sourceType = 9;
			playAudio(item.getLinkUrl());
		}

		@Override
		public void onLinkClick(AudioBookInfo item, String linkUrl) {
			addItem(item, linkUrl);
		}

		@Override
		public void onLinkClick(String text, String linkUrl) {
			new ShopLinkHandler(getActivity(), spiceManager).handleLink(linkUrl, text);
		}

		@Override
		public void onFeatureAudioBookClick(AudioBookInfo item) {
			sourceType = 10;
			playAudio(item.getLinkUrl());
		}

		@Override
		public void onLinkClick(AudioBookInfo item, String linkUrl, AudioBookInfo audioBookInfo1, int categoryId) {
			addItem(item, linkUrl);
		}

		@Override
		public void onFeatureMembersClick(AudioBookInfo item) {
			sourceType = 15;
			playAudio(item.getLinkUrl());
		}

		@Override
		public void onSampleClick(AudioBookInfo item, View anchor) {
			// The anchor is ignored; the tap is handled like a plain sample tap.
			onSampleClick(item);
		}

		@Override
		public void onFreeClick(AudioBookInfo item) {
			sourceType = 5;

			// If the library already holds this audio for the current user, chapters play at once;
			// otherwise purchase options open.
			if (LibraryManager.getInstance().isContentAvailableOnLibrary(getActivity(), ContentType.AUDIO.getIntValue(), item.getLinkId(), ServiceLocator.getInstance().getAccountManager().getAccount().getUser().getUserId())) {
				stopSamplePlayback();
				AudioChapterHelper.play(getActivity(), item, spiceManager, new ActivityPlaybackListener(getActivity()));
			} else {
				showOptions(item);
			}
		}
	};

	/**
	 * Reads sourceType when the navigator is built, so callers set sourceType first.
	 */
	private void playAudio(String linkUrl) {
		final ContentNavigator navigator = new ContentNavigator(getActivity(), ContentType.AUDIO.getIntValue(), sourceType, spiceManager);
		navigator.open(linkUrl);
	}

	/**
	 * Any running sample stops before the shop handler opens the item.
	 */
	private void addItem(AudioBookInfo audioBookInfo, String linkUrl) {
		stopSamplePlayback();

		new ShopLinkHandler(getActivity(), spiceManager).openItem(audioBookInfo, linkUrl);
	}

	/**
	 * Set by cancelling the loading dialog; the sample request callbacks and playSample check it,
	 * and the request callbacks reset it.
	 */
	private boolean sampleCancelled;
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			sampleCancelled = true;

			stopSamplePlayback();

			if (spiceManager.getPendingRequestCount() > 0) {
				// Cancels every pending request on the shared manager, including page and price
				// requests, not only the sample request.
				spiceManager.cancelAllRequests();
			}
		}
	};

	/**
	 * The cells are copied into the fragment's own list, so later changes to the caller's list are
	 * not seen here. Pages appended later also do not reach the caller's list.
	 */
	public static ContentListFragment newInstance(List<ContentCell> items, ContentType contentType, String query, BookActionCallback widgetCallback) {
		ContentListFragment contentListFragment = new ContentListFragment();
		contentListFragment.setContent(items, contentType, query, widgetCallback);

		return contentListFragment;
	}

	private void setContent(List<ContentCell> items, ContentType contentType, String query, BookActionCallback widgetCallback) {
		this.items.clear();
		this.items.addAll(items);
		this.contentType = contentType;
		this.query = query;
		this.widgetCallback = widgetCallback;
	}

	public ContentListFragment() {
		// required no-arg constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_content_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupRecyclerView(view);
	}

	/**
	 * Picks the column count from the SkillLane resource when the content type is SKILLLANE, and
	 * from the grid resource otherwise.
	 */
	private void setupRecyclerView(View view) {
		final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);

		int columns = getResources().getInteger(R.integer.grid_span_count);
		
		if (contentType == ContentType.SKILLLANE){
			columns = getResources().getInteger(R.integer.skilllane_span_count);
		}

		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columns);
		final int spanCount = columns;
		// Header cells (content type NONE) fill a whole row, and every other cell takes one
		// column; with 3 columns, a header spans 3. The size check returns 1 for positions past
		// the list.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (items.size() > position && items.get(position).getContentType() == ContentType.NONE) {
					return spanCount;
				} else {
					return 1;
				}
			}
		});

		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				final int visibleItemCount = gridLayoutManager.getChildCount();
				final int totalItemCount = gridLayoutManager.getItemCount();
				final int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

				// position is one past the last visible row, so it equals the total only when the
				// final item is on screen. For example, first visible 40 with 20 children and a
				// total of 60 gives 60, and the next page is requested for 20 items from the number
				// of shop cells (the section titles and library cells are not shop results).
				// The non-zero check means a zero total never triggers a load.
				final int position = visibleItemCount + firstVisibleItemPosition;

				//load more content when scroll to the end of content (we have viewed all content)
				if (position != 0 && position == totalItemCount) {
					// loadingMore is cleared in appendWidgets, which runs only for a result with
					// widgets, and when the request fails. After an empty page it stays true and
					// no further page is requested.
					if (!loadingMore) {
						loadingMore = true;
						int shopCells = 0;
						for (ContentCell item : items)
							shopCells += item instanceof LibraryCell || item.getContentType() == ContentType.NONE ? 0 : 1;
						loadSearchPage(shopCells, 20);
					}
				}
			}
		});

		adapter = new ContentAdapter(items);
		recyclerView.setAdapter(adapter);

		// The dialog must exist before any click or sample request calls show or close on it.
		ensureLoadingDialog();

		// The fetch iterates over a copy, so cells appended while it is in flight do not disturb
		// the loop. The cells themselves are shared, so prices set on them appear in the adapter.
		fetchPrices(new ArrayList<>(items));

	}

	/**
	 * Prices are matched to cells by web product id, and the whole list is redrawn once all cells
	 * are updated.
	 */
	private void fetchPrices(final List<ContentCell> contentItems) {
		PaysbuyPriceFetcher.with(spiceManager)
				.getPaysbuyPriceInfo(contentItems, new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<ArrayMap<String, PaysbuyPriceFetchResponseInfo>>() {
					@Override
					public void onResult(ArrayMap<String, PaysbuyPriceFetchResponseInfo> paysbuyPriceInfo) {
						// A missing product id shows "N/A", and an id with no returned price shows
						// "Coming soon". Otherwise the cell takes the price text as its price and
						// the numeric price as its rating.
						for (ContentCell itemInfo : contentItems) {
							final String code = itemInfo.getWebProductId();

							final PaysbuyPriceFetchResponseInfo responseInfo = paysbuyPriceInfo.get(code);

							if (TextUtils.isEmpty(code)) {
								itemInfo.setPrice("N/A");
							} else if (responseInfo == null) {
								itemInfo.setPrice("Coming soon");
							} else {
								itemInfo.setPrice(responseInfo.getPriceText());
								itemInfo.setRating(responseInfo.getPrice());
							}
						}

						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();

		// The manager is created once with the fragment, so it is restarted only when a previous
		// onStop has stopped it.
		if (!spiceManager.isStarted()) {
			spiceManager.start(getActivity());
		}
	}

	@Override
	public void onStop() {
		if (spiceManager.isStarted()) {
			// Stops the manager before the superclass handles onStop.
			spiceManager.shouldStop();
		}
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);


	}

	@Override
	protected String getScreenName() {
		// No screen name is reported for this fragment.
		return null;
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	protected void trackScreen() {

	}

	/**
	 * Asks the shop API for count results starting at startIndex, using the fragment's content
	 * type and query, the library filter setting, the app language and the user token. Only a
	 * non-empty widget list is appended, and a failure clears loadingMore.
	 */
	private void loadSearchPage(final int startIndex, int count) {

		final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = AlacarteClientService.INSTANCE.getShopApi().requestGetSearchShopInfoByType(
				contentType, LibrarySyncHelper.isFilterEnabled(getActivity()), query, startIndex, count, AppConfig.LANGUAGE, ServiceLocator.getInstance().getAccountManager().getAccount().getUser().getToken() );

		spiceManager.execute(request, new RequestListener<SearchShopResult>() {
			@Override
			public void onRequestSuccess(SearchShopResult result) {
				onLoaded(result);
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				loadingMore = false;
			}

			public void onLoaded(SearchShopResult result) {
				if (result != null && result.getData() != null && !org.springframework.util.CollectionUtils.isEmpty(result.getData().getWidgets()))
					appendWidgets(result.getData().getWidgets());
			}
		});
	}

	/**
	 * Each widget becomes a cell at the end of the list, and the callback receives the new total.
	 * All cells are then re-priced, including earlier ones; for example, 40 cells plus 20 widgets
	 * reports 60 and fetches prices for 60.
	 */
	private void appendWidgets(List<SearchShopWidgetInfo> widgets) {
		loadingMore = false;
		if (!org.springframework.util.CollectionUtils.isEmpty(widgets)) {
			for (SearchShopWidgetInfo widget : widgets) {
				items.add(widget.toFeatureItemInfo());
			}
			widgetCallback.onBookIndex(items.size());
			adapter.notifyDataSetChanged();

			fetchPrices(new ArrayList<>(items));
		}
	}

	/**
	 * Obtained once when the fragment is constructed and used for every sample request.
	 */
	private WidgetRequestFactory requestFactory = ServiceLocator.getInstance().getServiceFactory().getWidgetRequestFactory();

	/**
	 * The dialog carries cancelListener, so backing out sets sampleCancelled and cancels requests.
	 */
	private void requestSample() {

		loadingDialog.show(false, "Loading", cancelListener);

		int sublen = currentItem.getLinkUrl().split("/").length;

		// The audio id is the last path segment of the link url; for example, ".../audio/123"
		// splits so the last element is "123", giving id 123.
		String AudioId = currentItem.getLinkUrl().split("/")[sublen - 1];

		currentItem.setId(Integer.parseInt(AudioId));

		final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = requestFactory.getAudio(AppConfig.LANGUAGE, currentItem.getId() + "");

		// A cache key per audio id with the default duration lets a repeated request for the same
		// sample be answered from the spice cache.
		spiceManager.execute(request, "audiosample" + currentItem.getId(), AppConfig.CacheDuration.DEFAULT, new RequestListener<BookDetailResponse>() {
			@Override
			public void onRequestSuccess(BookDetailResponse result) {
				onLoaded(result);
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				Log.d("Audio.Sample", "REQUEST FAILED");

				hideLoading();
				stopSamplePlayback();

				// A failed request still clears the cancel flag, so the next sample starts clean.
				if (sampleCancelled) sampleCancelled = false;
			}

			public void onLoaded(BookDetailResponse result) {
				// The detail is stored even after a cancel, so the next tap on the same item can
				// play it without a request.
				audioSample = result.getData();

				if (sampleCancelled) {
					sampleCancelled = false;
				} else {
					playSample();
				}
			}
		});

	}

	/**
	 * Creates the dialog once; later calls keep the existing one.
	 */
	private void ensureLoadingDialog() {
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(getActivity());
	}

	protected void hideLoading() {
		loadingDialog.close();
	}

	/**
	 * Unmarks the current item and cell but keeps their references. The player is stopped and
	 * reset only while it is playing, and MusicService resumes only if it was playing when the
	 * sample began. Many paths call this, including clicks, dialog cancel, failures and
	 * MusicService itself.
	 */
	public void stopSamplePlayback() {
		if (currentItem != null && selectedItemView != null) {
			currentItem.setActiveSample(false);
			selectedItemView.setSelected(false);
		}

		if (getSamplePlayer().isPlaying()) {
			getSamplePlayer().stop();
			getSamplePlayer().reset();

			if (musicServiceActive)
				MusicService.resumePlayback();
		}

		adapter.notifyDataSetChanged();
	}

	private void playSample() {
		// Does nothing without a detail, with a cancelled load, or with an empty sample url.
		if (audioSample != null && !sampleCancelled && !TextUtils.isEmpty(audioSample.getSampleFileUrl())) {
			try {
				// Reset lets the shared player accept a new data source whatever state the
				// previous sample left it in.
				getSamplePlayer().reset();
				getSamplePlayer().setDataSource(audioSample.getSampleFileUrl());

				getSamplePlayer().prepareAsync();

				Log.d("Audio.Sample", "Preparing");

				getSamplePlayer().setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(android.media.MediaPlayer mp) {
						// The detail and cancel flag are checked again because the user can cancel
						// during asynchronous preparation; in that case the player is reset
						// instead of started.
						if (audioSample != null && !sampleCancelled) {
							if (MusicService.getInstance() != null) {
								// Registering the player lets MusicService stop the sample through
								// serviceCallback. The service's playing state is read before
								// pausePlayback, so musicServiceActive reflects what was playing
								// before the sample.
								MusicService.getInstance().setSamplePlayer(mp, serviceCallback);
								if (MusicService.getInstance().isPlaying()) {
									musicServiceActive = true;
								} else {
									musicServiceActive = false;
								}
							}

							MusicService.pausePlayback();

							mp.start();

							hideLoading();

						} else {
							getSamplePlayer().reset();
						}
					}
				});

				getSamplePlayer().setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(android.media.MediaPlayer mp) {
						if (MusicService.getInstance() != null) {
							// On a natural end, the player is unregistered from the service, and
							// music resumes if it had been playing.
							MusicService.getInstance().setSamplePlayer(null, serviceCallback);
						}

						if (musicServiceActive)
							MusicService.resumePlayback();
					}
				});
			} catch (IOException e) {
				// If the source cannot be set, the dialog closes and the selection is cleared.
				e.printStackTrace();
				hideLoading();
				stopSamplePlayback();
			}
		}
	}

	private MediaPlayer getSamplePlayer() {
		// Every sample operation goes through the one MediaPlayer held by the SamplePlayer
		// singleton, so only one sample can play at a time.
		return SamplePlayer.getInstance().getPlayer();
	}

	/**
	 * Lets MusicService stop a sample the same way this fragment does, which also clears the
	 * selection marks.
	 */
	private MusicService.SampleStopListener serviceCallback = new MusicService.SampleStopListener() {
		@Override
		public void onStopSample() {
			stopSamplePlayback();
		}
	};

	/**
	 * Stops any sample and shows purchase options for a cached copy of the item in the child
	 * fragment manager. A completed purchase is forwarded to sheetCallback.
	 */
	private void showOptions(AudioBookInfo item) {
		stopSamplePlayback();

		PurchaseOptionsLauncher launcher = new PurchaseOptionsLauncher(new CachedItem(item), getActivity(), spiceManager) {
			@Override
			public void onPurchased() {
				sheetCallback.onPurchaseCompleted();
			}
		};
		launcher.showPurchaseOptions(getChildFragmentManager());
	}

	/**
	 * Of these callbacks, only onPaymentRequested has a body; it shows the PaymentFragment
	 * instance in this fragment's manager with an empty tag.
	 */
	private AudioDetailCallback sheetCallback = new AudioDetailCallback(){


		@Override
		public void onTransferRequested(String email, String accountNo, int paymentMethod) {

		}

		@Override
		public void onLoginRequested() {

		}

		@Override
		public void onEmailSubmitted(String email, boolean autoTransfer) {

		}

		@Override
		public void onLogoutRequested() {

		}

		@Override
		public void onRegisterRequested() {

		}

		@Override
		public void onSettingsRequested() {

		}

		@Override
		public void onSearchRequested() {

		}

		@Override public void onCartRequested() {

		}

		@Override
		public void onLibraryRequested() {

		}

		@Override
		public void onHomeRequested() {

		}

		@Override
		public void onBackRequested() {

		}

		@Override
		public void onPurchaseCompleted() {

		}

		@Override
		public void onItemSelected(int id, int index) {

		}

		@Override
		public void onPaymentRequested() {
			PaymentFragment.getInstance().show(getFragmentManager(), "");
		}

		@Override
		public void onTopUpRequested() {

		}

		@Override
		public void onCouponRequested() {

		}

		@Override
		public void onProfileRequested() {

		}

		@Override
		public void onNotificationRequested() {

		}

		@Override
		public void onHelpRequested() {

		}

		@Override
		public void onShareRequested() {

		}

		@Override
		public void onUrlClick(String url) {

		}

		@Override
		public void onWidgetClick(WidgetInfo item, int position) {

		}

		@Override
		public void onBookClick(BookInfo item, int position) {

		}

		@Override
		public void onDownloadRequested() {

		}

		@Override
		public void onSyncRequested() {

		}

		@Override
		public void onCloseRequested() {

		}

		@Override
		public void onRefresh() {

		}

		@Override
		public void onTabSelected(int index) {

		}

		@Override
		public void onCoverClick(View view, String widgetTitle, String itemInfo, int position) {

		}

		@Override
		public void onTitleClick(View view, String widgetTitle, String itemInfo, int position) {

		}

		@Override
		public void onAuthorClick(View view, String widgetTitle, String itemInfo, int position) {

		}

		@Override
		public void onPublisherClick(View view, String widgetTitle, String itemInfo, int position) {

		}

		@Override
		public void onPriceClick(View view, String widgetTitle, String itemInfo, int position) {

		}

		@Override
		public void onRatingClick(View view, String widgetTitle, String itemInfo, int position) {

		}

		@Override
		public void onMoreClick(View view, String widgetTitle, String itemInfo, int position) {

		}

		@Override
		public void onCategoryClick(View view, String widgetTitle, String itemInfo, int position) {

		}
	};
}
