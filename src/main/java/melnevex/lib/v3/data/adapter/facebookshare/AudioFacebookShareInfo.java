/*
 * Adapts a banner record to the Facebook share interface by forwarding its title, description,
 * link URL and image URL from the wrapped BannerInfo.
 */
package melnevex.lib.v3.data.adapter.facebookshare;

import melnevex.lib.ookbeeme.service.audiobook.BannerInfo;

public class AudioFacebookShareInfo implements FacebookShareInfo{

	private BannerInfo info;

	public AudioFacebookShareInfo(BannerInfo info) {
		this.info = info;
	}
	@Override
	public String getName() {
		return info.getTitle();
	}

	@Override
	public String getDescription() {
		return info.getDescription();
	}

	/**
	 * The banner has no caption, so callers always get null here.
	 */
	@Override
	public String getCaption() { 
		return null;
	}

	@Override
	public String getShareLink() {
		return info.getLinkUrl();
	}

	@Override
	public String getPictureURL() { 
		return info.getImageUrl();
	}

	@Override
	public boolean isSharePromotionBook() {
		return true;
	}

}
