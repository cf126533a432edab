package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import i.i0.c_2;
import i.w;

import java.util.concurrent.TimeUnit;

import m.a0;

public class ApiClient {

	/**
	 * Shared by all callers; each new ApiClient replaces it.
	 */
	public static a0 retrofit;

	/**
	 * Builds the retrofit instance for the given base url, or for the default one when <code>null</code>
	 */
	public ApiClient(@Nullable String baseUrl) {

		a0.b builder = new a0.b();

		builder.f(createHttpClient());

		if (baseUrl == null) baseUrl = "https://server.example";
		builder.b(baseUrl);

		final e.f.e.i_2 gson = new e.f.e.i_2();
		builder.a(new m.f0.a.a(gson));
		retrofit = builder.d();
	}

	/**
	 * Returns an api service of the given type, building retrofit on first use
	 */
	@NonNull
	public static <T> T create(Class<T> clazz) {
		System.currentTimeMillis();

		// Not synchronized, so concurrent first calls may each build an instance; the last one is
		// kept.
		if (retrofit == null) new ApiClient(null);
		return retrofit.a(clazz);
	}

	public static w createHttpClient() {
		w.b builder = new w.b();

		// 40 seconds each for these two timeouts and 10 seconds below.
		builder.v = c_2.d("timeout", 40L, TimeUnit.SECONDS);
		builder.w_2 = c_2.d("timeout", 40L, TimeUnit.SECONDS);
		builder.u = c_2.d("timeout", 10L, TimeUnit.SECONDS);

		// the client keeps the platform's default certificate validation
		return new w(builder);
	}

}
