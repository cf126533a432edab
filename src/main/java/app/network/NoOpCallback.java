package app.network;

import androidx.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A retrofit callback that ignores both the response and failures.
 */
public final class NoOpCallback implements Callback<ResponseBody> {

	/**
	 * Both handlers are empty so a call can be fired without anyone observing it.
	 */
	@Override
	public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {}

	@Override
	public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {}
}
