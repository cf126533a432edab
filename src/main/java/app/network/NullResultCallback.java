/*
 * Any response, including an error status such as 500, is reported as onObjectUpdated(null). Only
 * a transport failure reaches onObject, carrying the Throwable.
 */
package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.callback.ObjectListener;

/**
 * A retrofit callback that does not inspect the response, it only notifies the listener
 */
public final class NullResultCallback implements Callback<ResponseBody> {

	@Nullable public final ObjectListener listener;

	public NullResultCallback(@Nullable ObjectListener listener) {

		this.listener = listener;
	}

	@Override
	public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

		// The body is not read, so the listener cannot tell success from an error status.
		if (listener != null) listener.onObjectUpdated(null);
	}

	@Override
	public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

		if (listener != null) listener.onObject(t);
	}
}
