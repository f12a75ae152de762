/*
 * RecyclerView adapter that shows content cells in two layouts chosen per item by content type.
 * SkillLane cells use the banner layout with a BookViewHolder, whose taps go through UrlRouter.
 * Every other cell uses the shop widget layout with a ContentViewHolder, which gets a fresh shop
 * action handler on each bind. setItems must run before the RecyclerView asks for counts or items.
 * Covers are cleared from Glide when their views are recycled.
 */
package melnevex.libv3.ui.contentlist;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.callback.FragmentFeatureActionHandler;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.ui.content.cell.ContentCell;
import melnevex.libv3.ui.content.BookViewHolder;
import melnevex.libv3.ui.content.ContentViewHolder;
import melnevex.libv3.ui.feature.BannerItem;
import melnevex.libv3.utilities.UrlRouter;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Stays null until setItems runs; getItemCount and the bind methods dereference it directly.
   */
  private List<ContentCell> items;
  private int bookViewType = 3;
  private int skillLaneViewType = 5;
  private ImageView imageView;
  private Fragment fragment;
  private SpiceManager spiceManager;

  public ContentAdapter(Fragment fragment, SpiceManager spiceManager) {
    this.fragment = fragment;
    this.spiceManager = spiceManager;
  }

  /**
   * Copies the given list, so later changes to the caller's list do not reach the adapter. The
   * copy does not notify observers, so a refresh must be triggered separately.
   */
  public void setItems(List<? extends ContentCell> items) {
    this.items = new ArrayList<>(items.size());
    this.items.addAll(items);
  }

  @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    final Context context = recyclerView.getContext();
    // Keeps two rows' worth of recycled views per type; for example, 3 items per row gives 6 for
    // each view type.
    final int itemCount = context.getResources().getInteger(R.integer.items_per_row) * 2;
    recyclerView.getRecycledViewPool().setMaxRecycledViews(bookViewType, itemCount);
    recyclerView.getRecycledViewPool().setMaxRecycledViews(skillLaneViewType, itemCount);
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
    // The cast depends on the view type, matching onCreateViewHolder. Clearing the Glide request
    // stops an earlier image load from landing in the reused cover view.
    Glide.clear(holder.getItemViewType() == skillLaneViewType ? ((BookViewHolder) holder).getCoverView() : ((ContentViewHolder) holder).getCoverView());
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    if (viewType == skillLaneViewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_root_banner, parent, false);
      // The feature action handler and the holder are both fixed to the SkillLane content type
      // value.
      holder = new BookViewHolder(view, spiceManager, new FragmentFeatureActionHandler(fragment, spiceManager, ContentType.SKILLLANE.getIntValue()), ContentType.SKILLLANE.getIntValue()) {

        // Routes with the SkillLane hint. The cell's title is the link and its link URL is the
        // display name, following the cell classes' getter mapping.
        @Override public void onItemClick(View v, BannerItem item) {
          UrlRouter.routeUrl(ContentAdapter.this.fragment.getActivity(), UrlRouter.HINT_SKILLLANE, item.getTitle(), item.getLinkUrl(), item.getContentType().getIntValue(), item.isVisible());
        }
      };
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_shop_widget, parent, false);
      holder = new ContentViewHolder(view, fragment.getActivity(), spiceManager, ContentType.NONE);
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ContentCell contentCell = items.get(position);

    if (holder.getItemViewType() == skillLaneViewType) {
      BookViewHolder typeHolder = (BookViewHolder) holder;
      typeHolder.setMenuType(position);
      typeHolder.bind(contentCell);
    } else {
      ContentViewHolder typeHolder = (ContentViewHolder) holder;
      // A new handler is built on every bind from this cell's own content type, so a reused holder
      // acts for its current item and not a previous one.
      typeHolder.setListener(new FragmentShopActionHandler(fragment, spiceManager, contentCell.getContentType().getIntValue()));
      typeHolder.setPosition(position);
      typeHolder.bind(contentCell);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Returns 5 for SkillLane cells and 3 for all others. These values must match the checks in
    // onCreateViewHolder and onViewRecycled, or the casts there fail.
    return items.get(position).getContentType() == ContentType.SKILLLANE ? skillLaneViewType : bookViewType;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
