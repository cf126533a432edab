package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import i.f0;

import m.d_2;
import m.f_2;
import m.z;

import app.callback.ObjectListener;

/**
 * A retrofit callback that does not inspect the response, it only notifies the listener
 */
public final class NullResultCallback implements f_2<f0> {

	@Nullable public final ObjectListener listener;

	public NullResultCallback(@Nullable ObjectListener listener) {

		this.listener = listener;
	}

	/**
	 * Every response, whatever its status, maps to onObjectUpdated(null).
	 */
	@Override
	public void a(@NonNull d_2<f0> call, @NonNull z<f0> response) {

		if (listener != null) listener.onObjectUpdated(null);
	}

	@Override
	public void b(@NonNull d_2<f0> call, @NonNull Throwable t) {

		// Only transport-level failures reach onObject.
		if (listener != null) listener.onObject(t);
	}
}
