package app.network;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import i.f0;

import m.d_2;
import m.f_2;
import m.z;

import org.json.JSONObject;

import app.callback.ObjectListener;

/**
 * Similar to {@link ToastResultCallback}, but this one ignores failure and does not report it
 */
public final class ToastOnSuccessCallback implements f_2<f0> {

	public final ObjectListener listener;
	public final Context context;

	public ToastOnSuccessCallback(@Nullable ObjectListener listener, Context context) {

		this.listener = listener;
		this.context = context;
	}

	@Override
	public void a(@NonNull d_2<f0> call, @NonNull z<f0> response) {

		// Status 250 carries a user-facing message; any other status counts as plain success.
		if (response.a.q == 250) {

			if (listener != null) listener.onObject(null);
			try {
				JSONObject responseObj = new JSONObject(response.b.e());
				Toast.makeText(context, responseObj.getString("message"), Toast.LENGTH_LONG).show();
			} catch (Exception ignore) {
			}
		} else if (listener != null) listener.onObjectUpdated(null);
	}

	@Override
	public void b(@NonNull d_2<f0> call, @NonNull Throwable t) {
		// Ignore failure
	}
}
