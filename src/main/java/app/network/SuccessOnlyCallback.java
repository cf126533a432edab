package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import i.f0;

import m.d_2;
import m.f_2;
import m.z;

import app.callback.ObjectListener;

/**
 * Reports completion with null for any status; failures are dropped without notice.
 */
public final class SuccessOnlyCallback implements f_2<f0> {

	@Nullable public final ObjectListener listener;

	public SuccessOnlyCallback(@Nullable ObjectListener listener) {

		this.listener = listener;
	}

	@Override
	public void a(@NonNull d_2<f0> call, @NonNull z<f0> response) {

		// Error statuses also arrive here, so null does not mean success.
		if (listener != null) listener.onObjectUpdated(null);
	}

	@Override
	public void b(@NonNull d_2<f0> call, @NonNull Throwable t) {

	}
}
