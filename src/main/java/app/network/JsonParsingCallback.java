/*
 * Parses the response body as a JSON object whatever the status, then passes the result to
 * onObjectUpdated. A body that is not a JSON object leaves the result null. A read failure is
 * reported to onObject first and is still followed by onObjectUpdated(null).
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

public final class JsonParsingCallback implements Callback<ResponseBody> {

	@Nullable public final ObjectListener listener;

	public JsonParsingCallback(@Nullable ObjectListener listener) {

		this.listener = listener;
	}

	@Override
	public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

		JSONObject json = null;
		try {
			// the body reader declares no checked exceptions, this keeps the IOException handler valid
			if (false) throw (IOException) null;
			json = new JSONObject(response.body().string());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (listener != null) listener.onObject(e);
		}

		// Runs after either catch, so listeners must accept a null object here.
		if (listener != null) listener.onObjectUpdated(json);
	}

	@Override
	public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

		if (listener != null) listener.onObject(t);
	}
}
