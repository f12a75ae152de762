/*
 * Adapts a BookInfo to the BannerItem interface so BookFeatureView can bind it. Getters map book
 * fields onto banner slots: the code as title and badge, the cover URL as subtitle, a
 * type-dependent name as link URL and a price text with an optional saved percentage as
 * description and tag. Fields BookInfo lacks get fixed values: empty author and cover URL, a
 * rating of 0 and a category name that gives no colored highlight.
 */
package melnevex.libv3.ui.feature.book;

import android.text.TextUtils;

import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.ui.feature.BannerItem;

public class FeatureBookInfoAdapter implements BannerItem {
    private BookInfo bookInfo;

    public FeatureBookInfoAdapter(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public String getTitle() {
        return bookInfo.getCode();
    }

    @Override
    public String getSubtitle() {
        return bookInfo.getCoverUrl();
    }

    @Override
    public String getImageUrl() {
        return bookInfo.getIssueName();
    }

    @Override
    public String getDescription() {
        int printPrice = 0;
        String price = "";
        String saved = "";

        // The print list price is truncated to int before it is compared with the sale price.
        printPrice = (int) bookInfo.getPrintListPrice();
        // Only the first price for AppConfig.paymentMethod is shown. An empty list gives the
        // fallback text.
        List<PriceInfo> priceList = bookInfo.getSubListPricesForNonUsertestByMethod(AppConfig.paymentMethod);
        if (priceList.size() != 0) {
            // A saved percentage is added only when the first price is below the print price.
            // Example: print 200, price 150 gives " (Saved 25%)".
            if ((int) priceList.get(0).getPrice() < printPrice) {
                saved = " (Saved " + calculateDiscount((int) bookInfo.getPrintListPrice(), (int) priceList.get(0).getPrice()) + "%)";
            }

            price = priceList.get(0).getPriceText() + saved;
        } else {
            price = "Price is not available";
        }
        return price;
    }

    protected int calculateDiscount(int printPrice, int price) {
        // Integer division runs before Math.round, so the percent is truncated: print 300 and
        // price 200 give 10000 / 300 = 33. printPrice must be nonzero.
        return Math.round(((printPrice - price) * 100) / printPrice);
    }

    @Override
    public String getAuthor() {
        return "";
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
        return "no highlightColor";
    }

    @Override
    public String getLinkUrl() {
    // Starts with the magazine name. Only NEWSPAPER and MAGAZINE switch to the issue name; BOOK
    // and every other type keep the magazine name.
    String ret = bookInfo.getMagazineName();
        if (bookInfo.getContentType() == ContentType.BOOK) {
            ret = bookInfo.getMagazineName();
        } else if (bookInfo.getContentType() == ContentType.NEWSPAPER
                || bookInfo.getContentType() == ContentType.MAGAZINE) {
            ret = bookInfo.getIssueName();
        }

        return ret;
    }

    @Override
    public String getBadge() {
        return bookInfo.getCode();
    }

    @Override
    public boolean isFree() {
        // The free flag comes from whether a sample can be taken.
        return bookInfo.getIsGetSample();
    }

    @Override
    public boolean isVisible() {
        // Returns the mature-content flag as the visibility value.
        return bookInfo.isMatureContent();
    }

    @Override
    public String getTag() {
        String ret = getDescription();
        // Text equal to "FREE", ignoring case, is returned unchanged, with no suffix.
        if (!ret.equalsIgnoreCase("FREE")) {
            int index = ret.indexOf(".");
            // Keeps at most two characters after the first '.', dropping anything that follows
            // them. Example: "120.005 (Saved 25%)" becomes "120.00", and "12.5" stays as it is.
            if (index != -1 && getDescription().substring(index, getDescription().length()).length() > 2) {
                ret = ret.substring(0, index + 3);
            }

            // getAuthor returns "" here, so only the price suffix is appended unless a subclass
            // supplies an author.
            if (TextUtils.isEmpty(getAuthor())) {
                ret += AppConfig.getPriceSuffix();
            } else {
                ret += AppConfig.getPriceSuffix() + getAuthor();
            }
        }

        return ret;
    }

    @Override
    public ContentType getContentType() {
        return bookInfo.getContentType();
    }

    @Override
    public Object getPayload() {
        return bookInfo;
    }

    @Override
    public double getPrice5() {
        // Always 0, so BookFeatureView shows an empty rating for these items.
        return 0;
    }

    @Override
    public String toString() {
        return "FeatureBookInfoAdapter{" +
                "data=" + bookInfo +
                '}';
    }


}
