/*
 * Exposes a LoginTarget as Facebook share data; every text and URL getter forwards straight to the
 * wrapped object, so a null target fails on the first getter call.
 */
package melnevex.lib.v3.data.adapter.facebookshare;

import melnevex.lib.ookbeeme.service.request.LoginTarget;

public class PromotionFacebookShareInfo implements FacebookShareInfo{

	private LoginTarget info;

	public PromotionFacebookShareInfo(LoginTarget info) {
		this.info = info;
	}
	@Override
	public String getName() {
		return info.getName();
	}

	@Override
	public String getDescription() {
		return info.getDescription();
	}

	@Override
	public String getCaption() {
		return info.getCaption();
	}

	@Override
	public String getShareLink() {
		return info.getShareLink();
	}

	@Override
	public String getPictureURL() {
		return info.getPictureURL();
	}

	/**
	 * Fixed true, the same as the banner-based share adapter.
	 */
	@Override
	public boolean isSharePromotionBook() {
		return true;
	}

}
