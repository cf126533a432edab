package app.network;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

import app.callback.ObjectListener;

/**
 * A generic retrofit callback that, for status 250, reports <code>null</code> via
 * {@link ObjectListener#onObject} and shows the server's message as a toast; any other status
 * hands the body to {@link ObjectListener#onObjectUpdated}.
 */
public final class ToastResultCallback implements Callback<ResponseBody> {

	/**
	 * May be null; every call on it is guarded.
	 */
	public final ObjectListener listener;
	public final Context context;

	public ToastResultCallback(ObjectListener listener, Context context) {

		this.listener = listener;
		this.context = context;
	}

	@Override
	public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

		try {
			// Reading status or body can throw; the outer catch then reports the exception to the
			// listener.
			if (response.code() != 250) {
				// Some other code given
				if (listener != null) listener.onObjectUpdated(response.body());

			} else {
				// The listener gets null before the toast so it learns the outcome even if the
				// message cannot be read.
				if (listener != null) listener.onObject(null);
				try {
					JSONObject responseObj = new JSONObject(response.body().string());
					// A missing "message" key or a bad body only skips the toast.
					Toast.makeText(context, responseObj.getString("message"), Toast.LENGTH_LONG).show();
				} catch (Exception ignore) {
				}
			}
		} catch (Exception e) {
			if (listener != null) listener.onObject(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

		if (listener != null) listener.onObject(t);
	}
}
