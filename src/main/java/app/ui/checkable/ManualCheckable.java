package app.ui.checkable;

import android.view.View;
import android.widget.Checkable;

import androidx.annotation.NonNull;

/**
 * A {@link Checkable} that also accepts listeners for requested changes of its checked state.
 */
public interface ManualCheckable extends Checkable {

	/**
	 * Listeners are notified of requested changes and answer with a boolean, unlike plain
	 * Checkable.
	 */
	void addOnCheckedChangeListener(@NonNull OnCheckedChangeListener listener);

	void removeOnCheckedChangeListener(@NonNull OnCheckedChangeListener listener);

	/**
	 * Sets the state directly, as opposed to a change requested through listeners.
	 */
	void setCheckedManual(boolean checked);

	/**
	 * A listener that is told about a requested checked state and answers with a boolean.
	 */
	interface OnCheckedChangeListener {

		boolean onCheckedChanged(View buttonView, boolean isChecked);
	}
}
