/*
 * Callback for an integer result code or a group of three strings.
 */
package app.callback;

public interface ResultListener {

	void onCode(int resultCode);

	void onTriple(String a, String b, String c);

}
