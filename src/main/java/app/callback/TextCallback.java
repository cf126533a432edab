/*
 * Single-method callback that receives one string result.
 */
package app.callback;

public interface TextCallback {

    void onTextResult(String text);

}
