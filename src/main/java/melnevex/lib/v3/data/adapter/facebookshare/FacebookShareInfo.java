package melnevex.lib.v3.data.adapter.facebookshare;

/**
 * What a Facebook share of an item shows.
 */
public interface FacebookShareInfo {
	String getName();

	String getDescription();

	String getCaption();

	String getShareLink();

	String getPictureURL();

	boolean isSharePromotionBook();
}
