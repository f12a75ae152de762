/*
 * Holds a book code and a numeric book id, read from or written to JSON under the keys BookCode
 * and BookId, with unknown keys ignored.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemovedItemInfo {
	@JsonProperty("BookCode")
	private String bookCode;
	@JsonProperty("BookId")
	private int bookId;

	/**
	 * Jackson needs this no-argument constructor to create the object before it fills the
	 * annotated fields.
	 */
	public RemovedItemInfo() {

	}

	public RemovedItemInfo(String bookCode, int bookId) {
		this.bookCode = bookCode;
		this.bookId = bookId;
	}

	public String getBookCode() {
		return bookCode;
	}

	public void setBookCode(String bookCode) {
		this.bookCode = bookCode;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

}
