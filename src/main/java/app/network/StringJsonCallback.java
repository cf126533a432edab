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

/**
 * A retrofit callback that passes the body, parsed as JSON, to the listener
 */
public final class StringJsonCallback implements Callback<ResponseBody> {

	@Nullable public final ObjectListener listener;

	public StringJsonCallback(@Nullable ObjectListener listener) {

		this.listener = listener;
	}

	/**
	 * Parses the body whatever the status code; a missing or unreadable body goes to onObject.
	 */
	@Override
	public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

		try {
			// the body reader declares no checked exceptions, this keeps the IOException handler valid
			if (false) throw (IOException) null;
			JSONObject json = new JSONObject(response.body().string());
			if (listener != null) listener.onObjectUpdated(json);
		} catch (IOException e) {
			e.printStackTrace();
			if (listener != null) listener.onObject(e);
		} catch (JSONException e) {
			e.printStackTrace();
			if (listener != null) listener.onObject(e);
		} catch (Exception e) {
			if (listener != null) listener.onObject(e);
		}
	}

	@Override
	public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
		// Handle error

		if (listener != null) listener.onObject(t);
	}
}
