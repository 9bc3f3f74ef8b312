/*
 * Receives a status with the body text, or a failure message with its exception.
 */
package unnamed;

public interface StringCallback {

	public abstract void onFailure(String request, Exception exception);

	public abstract void onResponse(int i, String response);
}
