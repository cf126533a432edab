/*
 * Callback for a raw object when delivered and when later updated.
 */
package app.callback;

public interface ObjectListener {

	void onObject(Object rawData);

	void onObjectUpdated(Object object);

}
