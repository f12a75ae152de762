/*
 * Holds the data, message and success flag delivered to ApiCallback.onResult; failure always sets
 * data to null. cancel only sets a flag read by isCancelled, and nothing here acts on it.
 */
package melnevex.lib.task;

public class Result<E> {
	private E data;
	private String message;
	private boolean success;
	private boolean cancelled;
	
	public Result(E data,String message, boolean success) {
		this.data = data;
		this.message = message;
		this.success = success;
	}
	
	public void cancel() {
		this.cancelled = true;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public static <E> Result<E> success(E data, String message) {
		return new Result<E>(data, message, true);
	}
	public static <E> Result<E> failure(String message) {
		return new Result<E>(null, message, false);
	}

	public E getData() {
		return data;
	}
	
	public boolean isSuccess() {
		return success;
	}
	
	public String getMessage() {
		return message;
	}
	
}
