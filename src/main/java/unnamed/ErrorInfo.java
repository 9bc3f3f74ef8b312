/*
 * Pairs a result code with a message, where 0 means success; toString gives, for example,
 * "Purchase cancelled. (response -1005)".
 */
package unnamed;

/**
 * A result code with its message. Code 0 is success; any other code, including the negative
 * codes that the callers make for local errors, is a failure.
 */
public final class ErrorInfo {
	public int response;
	public String message;

	public ErrorInfo(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public final boolean isSuccess() {
		return response == 0;
	}

	public final boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return message + " (response " + response + ")";
	}
}
