/*
 * Callback that receives an Android Location object from the code that holds it.
 */
package app.callback;

import android.location.Location;

public interface LocationListener {

	void onLocation(Location location);

}
