package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

	/**
	 * Shared by all callers; each new ApiClient replaces it.
	 */
	public static Retrofit retrofit;

	/**
	 * Builds the retrofit instance for the given base url, or for the default one when <code>null</code>
	 */
	public ApiClient(@Nullable String baseUrl) {

		Retrofit.Builder builder = new Retrofit.Builder();

		builder.client(createHttpClient());

		if (baseUrl == null) baseUrl = "https://server.example";
		builder.baseUrl(baseUrl);

		final Gson gson = new Gson();
		builder.addConverterFactory(GsonConverterFactory.create(gson));
		retrofit = builder.build();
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
		return retrofit.create(clazz);
	}

	public static OkHttpClient createHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		// 40 seconds each for these two timeouts and 10 seconds below.
		builder.readTimeout(40L, TimeUnit.SECONDS);
		builder.writeTimeout(40L, TimeUnit.SECONDS);
		builder.connectTimeout(10L, TimeUnit.SECONDS);

		// the client keeps the platform's default certificate validation
		return builder.build();
	}

}
