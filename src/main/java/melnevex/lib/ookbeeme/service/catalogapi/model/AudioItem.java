/*
 * Holds one audio entry decoded from catalog JSON, with unknown keys skipped, and maps it onto the
 * shared CatalogItem through toContentItem. Only the JSON mapper fills the fields. The class has
 * getters and no setters, so an instance is read-only once decoded.
 */
package melnevex.lib.ookbeeme.service.catalogapi.model;

import melnevex.lib.ookbeeme.service.catalogapi.CatalogItem;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioItem {
	@JsonProperty("code")
	private String code;

	@JsonProperty("audioId")
	private int audioId;
	
	@JsonProperty("title")
	private String title;
	
	@JsonProperty("subtitle")
	private String subtitle;
	
	@JsonProperty("isMatureContent")
	private boolean matureContent;
	
	@JsonProperty("coverImageUrl")
	private String coverImageUrl;
	
	@JsonProperty("permissionLevel")
	private int permissionLevel;
	
	@JsonProperty("rating")
	private int rating;
	
	@JsonProperty("linkUrl")
	private String linkUrl;
	
	@JsonProperty("audioSampleUrl")
	private String audioSampleUrl;

	public String getCode() {
		return code;
	}

	public int getAudioId() {
		return audioId;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public boolean isMatureContent() {
		return matureContent;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public int getPermissionLevel() {
		return permissionLevel;
	}

	public int getRating() {
		return rating;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
	
	public String getAudioSampleUrl() {
		return audioSampleUrl;
	}

	/*
	 * converts the item to a catalog item
	 */
	
	public CatalogItem toContentItem() {
		// The code comes from the numeric audioId, not from the decoded code field: audioId 42
		// gives the code "42".
		CatalogItem res = new CatalogItem();
		res.setAudioId(getAudioId());
		res.setTitle(getTitle());
		res.setSubtitle(getSubtitle());
		res.setPermissionLevel(getPermissionLevel());
		res.setCode(getAudioId() + "");
		res.setImageUrl(getCoverImageUrl());
		res.setMatureContent(isMatureContent());
		res.setRating(getRating());	
		
		res.setLinkUrl(getLinkUrl());
		// A null or empty link is replaced by a deep link built from the configured URL scheme:
		// for audioId 42 it is the scheme followed by ://au/42.
		if (getLinkUrl() == null || getLinkUrl().isEmpty()) {
			res.setLinkUrl(melnevex.lib.v3.config.AppConfigHolder.getInstance().getUrlScheme() + "://au/" + getAudioId());
		}		
		
		// Section code and section key both carry the subtitle, and section id carries the cover
		// image URL.
		res.setSectionCode(getSubtitle());
		res.setSectionKey(getSubtitle());
		res.setSectionId(getCoverImageUrl());
		
		res.setAudioSampleUrl(getAudioSampleUrl());
		
		return res;
	}

}
