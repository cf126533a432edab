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
 * Parses the body of successful responses only; unsuccessful ones are dropped silently.
 */
public final class JsonResponseCallback implements f_2<f0> {

	@Nullable public final ObjectListener listener;

	public JsonResponseCallback(@Nullable ObjectListener listener) {

		this.listener = listener;
	}

	@Override
	public void a(@NonNull d_2<f0> call, @NonNull z<f0> response) {

		// Bodies of non-success responses are never read or reported.
		if (response.b()) {

			try {
				// the body reader declares no checked exceptions, this keeps the IOException handler valid
				if (false) throw (IOException) null;
				JSONObject json = new JSONObject(response.b.e());
				if (listener != null) listener.onObjectUpdated(json);
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void b(@NonNull d_2<f0> call, @NonNull Throwable t) {

		// Transport failures reach the listener even though parse errors do not.
		if (listener != null) listener.onObject(t);
	}
}
