package melnevex.lib.ookbeeme.service.audiobook;

/**
 * Only size and chapter have setters; every other field is read-only here. Dates are kept as
 * unparsed strings.
 */
@org.b.a.a.i_2(ignoreUnknown=true)
public class AudioBookInfo2 {
	@org.b.a.a.m(value = "title")
	String title;
	
	@org.b.a.a.m(value = "authorName")			
	String authorName;
	
	@org.b.a.a.m(value = "publisher")				
	String publisher;
	
	@org.b.a.a.m(value = "description")					
	String description;
	
	@org.b.a.a.m(value = "narrator")					
	String narrator;
		
	/**
	 * size, chapter and duration are ints and stay 0 when never set. free stays false.
	 */
	@org.b.a.a.m(value = "size")
	int size;	
	
	@org.b.a.a.m(value = "coverUrl")							
	String coverUrl;
	
	@org.b.a.a.m(value = "format")								
	String format;
	
	@org.b.a.a.m(value = "language")									
	String language;
	
	@org.b.a.a.m(value = "saleDate")										
	String saleDate;
	
	@org.b.a.a.m(value = "publishDate")											
	String publishDate;
	
	@org.b.a.a.m(value = "chapter")													
	int chapter;
	
	@org.b.a.a.m(value = "sampleFileUrl")														
	String sampleFileUrl;
	
	@org.b.a.a.m(value = "duration")																
	int duration;
	
	/**
	 * Annotated as "isFree", while the field is named free and its getter is isFree().
	 */
	@org.b.a.a.m(value = "isFree")																	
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
	
	@Override
	public String toString() {
		return "AudioBookInfo [title=" + title + ", author=" + authorName + ", publisher=" + publisher + ", description="
				+ description + ", narrator=" + narrator + ", chapter=" + chapter + "size="+size+", coverUrl=" + coverUrl + ", format=" + format
				+ ", language=" + language + ", saleDate=" + saleDate + ", publishDate=" + publishDate
				+ ", sampleFileUrl=" + sampleFileUrl + ", duration=" + duration + ", isFree=" + free + "]";
	}
}
