/*
 * Wraps one shop search result as a content cell. The constructor derives the content type from
 * the product kind and the localized shop label from the navigation hint, so the two come from
 * different fields and need not agree. getTitle combines the hint, the label and the product id
 * into a link to the item. Price and rating are set afterwards by callers. The static ofTitle
 * builds a minimal cell that carries only a text in getLinkUrl.
 */
package melnevex.libv3.ui.content.cell;

import android.content.res.Resources;
import android.text.TextUtils;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.search.model.OtherPaymentMethodInfo;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;

public class SearchShopCell implements ContentCell {

  private final SearchShopWidgetInfo info;
  // -404 marks a rating that has not been set yet
  private float rating = -404;
  private String price = "";
  private String productId = "";
  private String shopLabel;
  private ContentType contentType = ContentType.BOOK;

  public SearchShopCell(SearchShopWidgetInfo info) {
    // This "book" default only lasts until bindInfo replaces it from the navigation hint.
    this.shopLabel = "book";
    this.info = info;
    bindInfo(info);
  }

  /**
   * A missing product is treated as SkillLane with an empty product id, so the badge and course
   * link end in "". Kinds map as follows: book to BOOK, magazine or newspaper to MAGAZINE, disney
   * to DISNEYBOOK and skilllane to SKILLLANE. Any other kind, audio included, becomes MAGAZINE.
   */
  private void bindInfo(SearchShopWidgetInfo info) {
    String listType;
    if (info.getProduct() == null) {
      listType = SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE;
      productId = "";
    } else {
      listType = info.getProduct().getKind();
      productId = info.getProduct().getId();
    }
    if (TextUtils.equals(listType, SearchShopWidgetInfo.TYPE_NAVIGATION_BOOK)) {
      contentType = ContentType.BOOK;
    } else if (TextUtils.equals(listType, SearchShopWidgetInfo.TYPE_NAVIGATION_MAGAZINE)
        || TextUtils.equals(listType, SearchShopWidgetInfo.TYPE_NAVIGATION_NEWSPAPER)) {
      contentType = ContentType.MAGAZINE;
    } else if (TextUtils.equals(listType, SearchShopWidgetInfo.TYPE_NAVIGATION_DISNEY)) {
      contentType = ContentType.DISNEYBOOK;
    } else if (TextUtils.equals(listType, SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE)) {
      contentType = ContentType.SKILLLANE;
    } else {
      contentType = ContentType.MAGAZINE;
    }

    // Runs inside the constructor, so AppConfigHolder must already hold a context when the cell is
    // created.
    shopLabel = resolveShopLabel();
  }

  @Override
  public String getWebProductId() {
    // The first "WEB_TH" payment method in list order wins, and "" means no match.
    for (OtherPaymentMethodInfo paymentMethod : info.getOtherPaymentMethods()) {
      if (paymentMethod.getMethodCode().equals("WEB_TH")) {
        return paymentMethod.getProductId();
      }
    }
    return "";
  }

  @Override
  public void setPrice(String price) {
    this.price = price;
  }

  @Override
  public void setRating(float rating) {
    this.rating = rating;
  }

  @Override
  public String getTitle() {

    // There are three cases. A SkillLane hint with a non-empty link URL returns that URL
    // unchanged. A SkillLane hint without one builds shop v4 URL + "app/" + appId +
    // "/skilllane/course/" + productId. Any other hint gives urlScheme + "://shop/" + shopLabel +
    // "/issue?id=" + productId; for example, a magazine hint with id "77" gives
    // "<scheme>://shop/<magazine label>/issue?id=77".
    return !TextUtils.isEmpty(info.getLinkUrl()) && TextUtils.equals(info.getNavigationHint(), SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE) ? info.getLinkUrl()
        : TextUtils.equals(info.getNavigationHint(), SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE)
            ? ApiUrls.getShopV4Url() + "app/" + AppConfig.appId + "/skilllane/course/" + getBadge()
            : AppConfig.urlScheme.concat("://shop/").concat(shopLabel).concat("/issue?id=").concat(getBadge());
  }

  /**
   * Maps the navigation hint to a localized label, using the app context from AppConfigHolder. An
   * unknown hint is returned as is, and a null hint gives the book label.
   */
  private String resolveShopLabel() {
    String listType = info.getNavigationHint();
    String label;
    Resources resources = AppConfigHolder.getInstance().getContext().getResources();
    if (TextUtils.equals(listType, SearchShopWidgetInfo.TYPE_NAVIGATION_BOOK)) {
      label = resources.getString(R.string.strBOOK);
    } else if (TextUtils.equals(listType, SearchShopWidgetInfo.TYPE_NAVIGATION_MAGAZINE) || TextUtils.equals(listType, SearchShopWidgetInfo.TYPE_NAVIGATION_NEWSPAPER)) {
      label = resources.getString(R.string.strMAGAZINE);
    } else if (TextUtils.equals(listType, SearchShopWidgetInfo.TYPE_NAVIGATION_DISNEY)) {
      label = resources.getString(R.string.strDISNEY_BOOK);
    } else if (TextUtils.equals(listType, SearchShopWidgetInfo.TYPE_NAVIGATION_AUDIO)) {
      label = resources.getString(R.string.mediaLibraryTitle);
    } else if (TextUtils.equals(listType, SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE)) {
      label = resources.getString(R.string.skill_lane_name);
    } else {
      label = listType == null ? resources.getString(R.string.strBOOK) : listType;
    }

    return label;
  }

  @Override
  public String getSubtitle() {
    return info.getImageUrl();
  }

  @Override
  public String getLinkUrl() {
    return info.getTitle();
  }

  @Override
  public String getImageUrl() {
    return info.getDescription();
  }

  @Override
  public String getDescription() {
    // When no rating has been set, the -404 marker shows as "N/A", not "0" as in AudioShopCell.
    return rating == -404 ? "N/A" : String.valueOf(rating);
  }

  @Override
  public String getAuthor() {
    return "";
  }

  @Override
  public double getPrice5() {
    return 0;
  }

  @Override
  public void setRating(double rating) {
  }

  @Override
  public String getCoverUrl() {
    return info.getHighlightedText();
  }

  @Override
  public String getCategoryName() {
    return info.getHighlightedColor();
  }

  @Override
  public String getBadge() {
    return productId;
  }

  @Override
  public boolean isFree() {
    // Returns the sample flag, while getTag uses info.isFree() for its "Free" label.
    return info.isGetSample();
  }

  @Override
  public boolean isVisible() {
    return info.isMatureContent();
  }

  @Override
  public String getTag() {
    // The "Free" label takes priority over any price, and an empty or null price gives "".
    return info.isFree() ? "Free" : TextUtils.isEmpty(price) ? "" : price;
  }

  @Override
  public ContentType getContentType() {
    return contentType;
  }

  @Override
  public Object getPayload() {
    return info;
  }

  /**
   * Creates a text-only cell whose one value comes back from getLinkUrl, the getter other cells
   * use for the display name. Most other string getters, getWebProductId included, return null
   * rather than "", so callers reading them must handle null.
   */
  public static ContentCell ofTitle(String title) {
    return new ContentCell() {
      @Override
      public String getWebProductId() {
        return null;
      }

      @Override
      public void setPrice(String price) {

      }

      @Override
      public void setRating(float rating) {

      }

      @Override
      public String getTitle() {
        return null;
      }

      @Override
      public String getSubtitle() {
        return null;
      }

      @Override
      public String getLinkUrl() {
        return title;
      }

      @Override
      public String getImageUrl() {
        return null;
      }

      @Override
      public String getDescription() {
        return null;
      }

      @Override
      public String getAuthor() {
        return null;
      }

      @Override
      public double getPrice5() {
        return 0;
      }

      @Override
      public void setRating(double rating) {

      }

      @Override
      public String getCoverUrl() {
        return null;
      }

      @Override
      public String getCategoryName() {
        return null;
      }

      @Override
      public String getBadge() {
        return null;
      }

      @Override
      public boolean isFree() {
        return false;
      }

      @Override
      public boolean isVisible() {
        return false;
      }

      @Override
      public String getTag() {
        return null;
      }

      @Override
      public ContentType getContentType() {
        // NONE is not SKILLLANE, so ContentAdapter gives this cell the shop widget layout.
        return ContentType.NONE;
      }

      @Override
      public Object getPayload() {
        return null;
      }
    };
  }
}
