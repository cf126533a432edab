/*
 * Callback taking one string, passed in under the parameter name status.
 */
package app.callback;

public interface TextListener {

	void onText(String status);

}
