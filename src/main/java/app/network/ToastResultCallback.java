package app.network;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import i.f0;

import m.d_2;
import m.f_2;
import m.z;

import org.json.JSONObject;

import app.callback.ObjectListener;

/**
 * A generic retrofit callback that, for status 250, reports <code>null</code> via
 * {@link ObjectListener#onObject} and shows the server's message as a toast; any other status
 * hands the body to {@link ObjectListener#onObjectUpdated}.
 */
public final class ToastResultCallback implements f_2<f0> {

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
	public void a(@NonNull d_2<f0> call, @NonNull z<f0> response) {

		try {
			// Reading status or body can throw; the outer catch then reports the exception to the
			// listener.
			if (response.a.q != 250) {
				// Some other code given
				if (listener != null) listener.onObjectUpdated(response.b);

			} else {
				// The listener gets null before the toast so it learns the outcome even if the
				// message cannot be read.
				if (listener != null) listener.onObject(null);
				try {
					JSONObject responseObj = new JSONObject(response.b.e());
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
	public void b(@NonNull d_2<f0> call, @NonNull Throwable t) {

		if (listener != null) listener.onObject(t);
	}
}
