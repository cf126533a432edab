package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import i.f0;

import m.d_2;
import m.f_2;
import m.z;

import app.callback.ObjectListener;

/**
 * Signals completion only, never the body, and passes failures through.
 */
public final class ReportingCallback implements f_2<f0> {

	@Nullable public final ObjectListener listener;

	/**
	 * A generic retrofit api callback.
	 *
	 * @param listener An optional listener, can be <code>null</code>.
	 */
	public ReportingCallback(@Nullable ObjectListener listener) {

		this.listener = listener;
	}

	@Override
	public void a(@NonNull d_2<f0> call, @NonNull z<f0> response) {

		// Called with null for any response, including error statuses.
		if (listener != null) listener.onObjectUpdated(null);
	}

	@Override
	public void b(@NonNull d_2<f0> call, @NonNull Throwable t) {

		if (listener != null) listener.onObject(t);
	}
}
