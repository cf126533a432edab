/*
 * Adds a second method taking an action string to the text-result callback.
 */
package app.callback;

public interface TextActionListener
	extends TextCallback
{

	void onTextAction(String action);

}
