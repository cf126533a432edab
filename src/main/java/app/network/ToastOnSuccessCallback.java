/*
 * Treats status 250 as a refusal: the listener gets onObject(null), then the body's message field
 * is shown as a toast. Every other status, errors included, gets onObjectUpdated(null), and
 * transport failures are dropped.
 */
package app.network;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

import app.callback.ObjectListener;

/**
 * Similar to {@link ToastResultCallback}, but this one ignores failure and does not report it
 */
public final class ToastOnSuccessCallback implements Callback<ResponseBody> {

	public final ObjectListener listener;
	public final Context context;

	public ToastOnSuccessCallback(@Nullable ObjectListener listener, Context context) {

		this.listener = listener;
		this.context = context;
	}

	@Override
	public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

		if (response.code() == 250) {

			// The listener is notified before parsing, so the refusal is reported even if no toast
			// follows.
			if (listener != null) listener.onObject(null);
			try {
				// A missing body, bad JSON or an absent message key lands in the empty catch, and
				// no toast is shown.
				JSONObject responseObj = new JSONObject(response.body().string());
				Toast.makeText(context, responseObj.getString("message"), Toast.LENGTH_LONG).show();
			} catch (Exception ignore) {
			}
		} else if (listener != null) listener.onObjectUpdated(null);
	}

	@Override
	public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
		// Ignore failure
	}
}
