/*
 * Calls onObjectUpdated(null) for every response, error statuses included, and drops transport
 * failures without a call. A listener therefore hears nothing when the request never completes.
 */
package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.callback.ObjectListener;

public final class SuccessOnlyCallback implements Callback<ResponseBody> {

	@Nullable public final ObjectListener listener;

	public SuccessOnlyCallback(@Nullable ObjectListener listener) {

		this.listener = listener;
	}

	@Override
	public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

		if (listener != null) listener.onObjectUpdated(null);
	}

	/**
	 * Failures stop here.
	 */
	@Override
	public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

	}
}
