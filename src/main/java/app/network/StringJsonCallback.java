package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import i.f0;

import java.io.IOException;

import m.d_2;
import m.f_2;
import m.z;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ObjectListener;

/**
 * A retrofit callback that passes the body, parsed as JSON, to the listener
 */
public final class StringJsonCallback implements f_2<f0> {

	@Nullable public final ObjectListener listener;

	public StringJsonCallback(@Nullable ObjectListener listener) {

		this.listener = listener;
	}

	/**
	 * Parses the body whatever the status code.
	 */
	@Override
	public void a(@NonNull d_2<f0> call, @NonNull z<f0> response) {

		try {
			// the body reader declares no checked exceptions, this keeps the IOException handler valid
			if (false) throw (IOException) null;
			JSONObject json = new JSONObject(response.b.e());
			if (listener != null) listener.onObjectUpdated(json);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		} catch (Exception ignore) {
		}
	}

	@Override
	public void b(@NonNull d_2<f0> call, @NonNull Throwable t) {
		// Handle error

		if (listener != null) listener.onObject(t);
	}
}
