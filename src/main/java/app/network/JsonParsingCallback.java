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

public final class JsonParsingCallback implements f_2<f0> {

	@Nullable public final ObjectListener listener;

	public JsonParsingCallback(@Nullable ObjectListener listener) {

		this.listener = listener;
	}

	@Override
	public void a(@NonNull d_2<f0> call, @NonNull z<f0> response) {

		// Stays null when parsing fails, and that null is still passed on below.
		JSONObject json = null;
		try {
			// the body reader declares no checked exceptions, this keeps the IOException handler valid
			if (false) throw (IOException) null;
			json = new JSONObject(response.b.e());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Here the listener hears twice: onObject with the error, then onObjectUpdated with
			// null.
			if (listener != null) listener.onObject(e);
		}

		// Runs for every response, successful or not, and whether or not parsing worked.
		if (listener != null) listener.onObjectUpdated(json);
	}

	@Override
	public void b(@NonNull d_2<f0> call, @NonNull Throwable t) {

		if (listener != null) listener.onObject(t);
	}
}
