/*
 * Carries one audiobook's summary as read from JSON: each field is bound by its annotation to the
 * key of the same name, and keys the class does not declare are skipped rather than failing the
 * parse. Public getters expose every field; only size and chapter also have setters.
 */
package melnevex.lib.ookbeeme.service.audiobook;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class AudioBookInfo2 {
	@org.codehaus.jackson.annotate.JsonProperty(value = "title")
	String title;
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "authorName")
	String authorName;
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "publisher")
	String publisher;
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "description")
	String description;
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "narrator")
	String narrator;
		
	/**
	 * Left at 0 when the JSON has no size key; setSize can overwrite it after parsing.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value = "size")
	int size;	
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "coverUrl")
	String coverUrl;
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "format")
	String format;
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "language")
	String language;
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "saleDate")
	String saleDate;
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "publishDate")
	String publishDate;
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "chapter")
	int chapter;
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "sampleFileUrl")
	String sampleFileUrl;
	
	/**
	 * An int; a missing duration key leaves it 0.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value = "duration")
	int duration;
	
	/**
	 * The JSON key isFree lands in the field free, which isFree() returns.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value = "isFree")
	boolean free;

	public String getTitle() {
		return title;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getDescription() {
		return description;
	}

	public String getNarrator() {
		return narrator;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getFormat() {
		return format;
	}

	public String getLanguage() {
		return language;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getSampleFileUrl() {
		return sampleFileUrl;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isFree() {
		return free;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}


	public int getChapter() {
		return chapter;
	}


	public void setChapter(int chapter) {
		this.chapter = chapter;
	}
	
	/**
	 * Builds a one-line dump of every field for logging, with null strings printed as null; the
	 * author entry prints authorName.
	 */
	@Override
	public String toString() {
		return "AudioBookInfo [title=" + title + ", author=" + authorName + ", publisher=" + publisher + ", description="
				+ description + ", narrator=" + narrator + ", chapter=" + chapter + "size="+size+", coverUrl=" + coverUrl + ", format=" + format
				+ ", language=" + language + ", saleDate=" + saleDate + ", publishDate=" + publishDate
				+ ", sampleFileUrl=" + sampleFileUrl + ", duration=" + duration + ", isFree=" + free + "]";
	}
}
