/*
 * Mutable record for one downloadable file, filled partly by Jackson and partly by callers.
 * fileUrl, pp and ps carry explicit key annotations. The other fields with setters bind under
 * their own names, and previewPath and previewSize can also be set together through setPreview.
 * getVersion returns the constant "0" whatever the fields hold.
 */
package melnevex.lib.ookbeeme.service.request;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadInfo {

	@JsonProperty("fileUrl")
	private String fileUrl;
	private int fileSize;
	private String fileName;

	private String fileHash;
	private int width;
	private int height;
	private String thumbnailUrl;
	/**
	 * This is read from the short key pp. The ps key below fills previewSize in the same way.
	 */
	@JsonProperty("pp")
	private String previewPath;
	@JsonProperty("ps")
	private String previewSize;
	public String getVersion() {
		return "0";
	}
	private String filePath;
	private String contentId;

	/**
	 * The no-argument constructor is the one Jackson uses.
	 */
	public DownloadInfo() {
	}

	/**
	 * For callers that know only the content id. contentId has no getter or setter, so this
	 * constructor is the only place it is set.
	 */
	public DownloadInfo(String contentId) {
		this.contentId = contentId;

	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getPreviewPath() {
		return previewPath;
	}

	public String getPreviewSize() {
		return previewSize;
	}

    public void setPreview(String previewPath,String previewSize){
        this.previewPath = previewPath;
        this.previewSize = previewSize;
    }
}
