/*
 * Hands the body of a successful response, parsed as a JSON object, to onObjectUpdated, and
 * transport failures to onObject. A status outside 200-299, or a body that fails to read or parse,
 * never reaches the listener, so a caller waiting on it gets no answer.
 */
package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ObjectListener;

public final class JsonResponseCallback implements Callback<ResponseBody> {

	@Nullable public final ObjectListener listener;

	public JsonResponseCallback(@Nullable ObjectListener listener) {

		this.listener = listener;
	}

	@Override
	public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

		// isSuccessful is true only for codes 200-299, so a 404 falls through without a call.
		if (response.isSuccessful()) {

			try {
				// the body reader declares no checked exceptions, this keeps the IOException handler valid
				if (false) throw (IOException) null;
				JSONObject json = new JSONObject(response.body().string());
				if (listener != null) listener.onObjectUpdated(json);
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

		if (listener != null) listener.onObject(t);
	}
}
