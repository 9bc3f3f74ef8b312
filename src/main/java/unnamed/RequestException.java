/*
 * An exception that carries an ErrorInfo built from a code and a message. That message becomes the
 * exception message, and an optional cause is chained. Both public constructors go through the
 * private ones.
 */
package unnamed;

public final class RequestException extends Exception {
	ErrorInfo info;

	private RequestException(ErrorInfo errorinfo) {
		this(errorinfo, null);
	}

	public RequestException(int i, String message) {
		this(new ErrorInfo(i, message));
	}

	private RequestException(ErrorInfo errorinfo, Exception exception) {
		super(errorinfo.message, exception);
		
		info = errorinfo;
	}

	public RequestException(int i, String s, Exception exception) {
		this(new ErrorInfo(i, s), exception);
	}
	
}
