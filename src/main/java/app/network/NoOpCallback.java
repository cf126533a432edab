package app.network;

import androidx.annotation.NonNull;

import i.f0;

import m.d_2;
import m.f_2;
import m.z;

/**
 * A retrofit callback that ignores both the response and failures.
 */
public final class NoOpCallback implements f_2<f0> {

	/**
	 * Both handlers are empty so a call can be fired without anyone observing it.
	 */
	@Override
	public void a(@NonNull d_2<f0> call, @NonNull z<f0> response) {}

	@Override
	public void b(@NonNull d_2<f0> call, @NonNull Throwable t) {}
}
