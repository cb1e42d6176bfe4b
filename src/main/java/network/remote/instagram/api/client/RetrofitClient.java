/*
 * Builds one shared Retrofit instance on first use and sends every request through rewrite.
 * rewrite swaps the scheme, host and port of Instagram and backend requests for those stored in
 * the prefs, and always keeps path and query. Callbacks are posted to the main looper, and bodies
 * arrive as Strings.
 */
package network.remote.instagram.api.client;

import android.os.Handler;
import android.os.Looper;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import torrino.instacaption.newPackaging.utils.PrefsHelper;

/**
 * The one Retrofit client. Requests for Instagram's hosts and for backend.example go to the base
 * URLs in the prefs INSTAGRAM_BASE_URL and BACKEND_BASE_URL when those are set (scheme, host
 * and port, as a stand-in server's url()), and where the code names them otherwise.
 */
public class RetrofitClient {
    public static final String INSTAGRAM_BASE_URL = "instagramBaseUrl";
    public static final String BACKEND_BASE_URL = "backendBaseUrl";

    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        // The instance is built once and then reused; prefs changed later still take effect,
        // because rewrite reads them on every request.
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .url(rewrite(chain.request().url().toString())).build()))
                    .build();
            // Callbacks run on the main thread, as they do on Android, because they touch views.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://www.instagram.com/")
                    .client(client)
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /** Moves a URL for Instagram's hosts or backend.example to the base URL set for it, keeping path and query. */
    public static String rewrite(String url) {
        // An address OkHttp cannot parse is sent unchanged.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return url;
        }
        String host = httpUrl.host();
        String base = null;
        // The leading dot in the suffix check keeps a host such as notinstagram.com from matching.
        if (host.equals("instagram.com") || host.endsWith(".instagram.com") || host.equals("ig.me")) {
            // PrefsHelper.init must have run first, or this read throws a NullPointerException
            // inside the interceptor.
            base = PrefsHelper.getString(INSTAGRAM_BASE_URL, null);
        } else if (host.equals("backend.example")) {
            base = PrefsHelper.getString(BACKEND_BASE_URL, null);
        }
        HttpUrl target = base == null ? null : HttpUrl.parse(base);
        if (target == null) {
            return url;
        }
        // Only the base's scheme, host and port are used, and any path on it is ignored. With a
        // base of http, host localhost and port 8080, a request to i.instagram.com for
        // /api/v1/x?y=1 goes to the same path and query on localhost port 8080 over http.
        return httpUrl.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }
}
