package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.callback.ObjectListener;

/**
 * Signals completion only, never the body, and passes failures through.
 */
public final class ReportingCallback implements Callback<ResponseBody> {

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
	public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

		// A refusal is a failure, with the response: status 250 (the server's refusal with a
		// message, as ToastOnSuccessCallback reads it) or a status outside 200-299.
		if (response.code() == 250 || !response.isSuccessful()) {
			if (listener != null) listener.onObject(response);
			return;
		}
		// Called with null for every accepted response.
		if (listener != null) listener.onObjectUpdated(null);
	}

	@Override
	public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

		if (listener != null) listener.onObject(t);
	}
}
