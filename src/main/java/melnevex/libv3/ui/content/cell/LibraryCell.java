/*
 * Adapts an entry of the user's library to a content cell whose title is a link to that item. For
 * SkillLane items the link is the shop v4 URL plus the item path. Other items get an app-scheme
 * shop URL made from a localized type label and the issue code. The link URL carries the display
 * name chosen by type, and the image URL carries the creator text. Price, rating and the web
 * product id are accepted but have no effect.
 */
package melnevex.libv3.ui.content.cell;

import android.content.res.Resources;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;

public class LibraryCell implements ContentCell {

  private UserLibraryInfo info;

  public LibraryCell(UserLibraryInfo info) {
    this.info = info;
  }

  @Override
  public String getTitle() {
    ContentType contentType = info.getContentType();
    // For example, a BOOK with issue code "A1" gives urlScheme + "://shop/" + the book label +
    // "/issue?id=A1". SKILLLANE never reaches resolveShopLabel.
    return contentType == ContentType.SKILLLANE ? ApiUrls.getShopV4Url() + info.getPath() : AppConfig.urlScheme + "://shop/" + resolveShopLabel() + "/issue?id=" + getBadge();
  }

  /**
   * Reads strings through the context held by AppConfigHolder, so that context must be set before
   * getTitle runs. MAGAZINE and NEWSPAPER share one label, and every unlisted type falls back to
   * the book label.
   */
  private String resolveShopLabel() {
    String label;

    Resources resources = AppConfigHolder.getInstance().getContext().getResources();

    ContentType contentType = info.getContentType();
    if (contentType == ContentType.BOOK) {
      label = resources.getString(R.string.strBOOK);
    } else if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
      label = resources.getString(R.string.strMAGAZINE);
    } else if (contentType == ContentType.DISNEYBOOK) {
      label = resources.getString(R.string.strDISNEY_BOOK);
    } else if (contentType == ContentType.AUDIO) {
      label = resources.getString(R.string.mediaLibraryTitle);
    } else {
      label = resources.getString(R.string.strBOOK);
    }
    return label;
  }

  @Override
  public String getSubtitle() {
    return info.getCoverUrl();
  }

  @Override
  public String getLinkUrl() {
    return resolveTitle(info);
  }

  @Override
  public String getImageUrl() {
    // Picks the creator text by type: the instructor for SkillLane, the item name for magazines
    // and newspapers, and the author for everything else.
    return info.getContentType() == ContentType.SKILLLANE ? info.getInstructor()
        : info.getContentType() == ContentType.MAGAZINE || info.getContentType() == ContentType.NEWSPAPER ? info.getName() : info.getAuthor();
  }

  @Override
  public String getDescription() {
    return "";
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
    return "";
  }

  @Override
  public String getCategoryName() {
    return "";
  }

  @Override
  public String getBadge() {
    // The issue code also becomes the id query parameter in getTitle's shop link.
    return info.getIssueCode();
  }

  @Override
  public boolean isFree() {
    return false;
  }

  @Override
  public boolean isVisible() {
    return info.isMatureContent();
  }

  @Override
  public String getTag() {
    return "";
  }

  @Override
  public ContentType getContentType() {
    return info.getContentType();
  }

  @Override
  public Object getPayload() {
    return info;
  }

  /**
   * Book, Disney, writer and audio items use the series name when they can be grouped, and the
   * item name otherwise. Magazines and newspapers use the magazine name, and any other type uses
   * the reader display title.
   */
  private String resolveTitle(UserLibraryInfo info) {
    String title;
    if (info.isBookType() || info.isDisney() || info.getContentType() == ContentType.WRITER || info.isAudioType()) {
      title = info.canHaveGroup() ? info.getBookSeriesName() : info.getName();
    } else if (info.isMagazineType() || info.isNewsPaperType()) {
      title = info.getMagazineName();
    } else {
      title = info.getDisplayTitleReader();
    }
    return title;
  }

  @Override
  public String getWebProductId() {
    return "";
  }

  @Override
  public void setPrice(String price) {

  }

  @Override
  public void setRating(float rating) {

  }
}
