/*
 * A listener with onResponse, which takes an int and a string, and onComplete.
 */
package unnamed;

public interface ResponseCallback {

	public abstract void onComplete();

	public abstract void onResponse(int i, String s);
}
