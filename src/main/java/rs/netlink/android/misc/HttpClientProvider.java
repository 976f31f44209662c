/*
 * Supplies one shared OkHttpClient for the app's HTTP calls. On first use, getClient builds it
 * with an interceptor that sets a fixed User-Agent, a BASIC-level logging interceptor writing to
 * Logcat, and an in-memory cookie jar. The jar captures cookies only from the basket-add path and
 * replays them on other requests. The user agent and logging interceptor are set up at class load,
 * and later calls reuse the same client and cookie state.
 */
package rs.netlink.android.misc;

import android.os.Build;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HttpClientProvider {

    private static OkHttpClient client;

    /**
     * Built once at class load from the app version, the Android release and SDK level, and a
     * build number.
     */
    public static final String userAgent = "ShopApp/2.4.47" +
            " (Android; v"+ Build.VERSION.RELEASE +"; SDK "+Build.VERSION.SDK_INT+
            "; app build 24161)";

    private static UserAgentInterceptor userAgentInterceptor = new UserAgentInterceptor(userAgent);

    static HttpLoggingInterceptor loggingInterceptor;
    static {

        // created but never added to the client
        new TimingInterceptor();

        HttpLoggingInterceptor.Logger infoLogger = new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(final String message) {
                Log.i("message", message);
            }
        };

        loggingInterceptor = new HttpLoggingInterceptor(infoLogger);
        // BASIC writes only the request and response lines, not headers or bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
    }

    public static OkHttpClient getClient() {

        // The client is built on the first call and then reused, so every caller shares one cookie
        // jar and one connection pool.
        if (client == null) {
            Logger.logMessage("init OkHttpClient");
            Logger.logMessage("agent is " + userAgent);

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .cookieJar(new InMemoryCookieJar())
                    .addInterceptor(userAgentInterceptor);

            // Application interceptors run in the order added, so the logger sees the request
            // after the User-Agent header is set.
            builder.addInterceptor(loggingInterceptor);

            client = builder.build();
        }

        return client;
    }

    /**
     * Only creates the Call; nothing is sent until the caller runs execute() or enqueue() on it.
     */
    public static Call execute(okhttp3.Request request) {

        return HttpClientProvider.getClient().newCall(request);
    }

    public static class TimingInterceptor implements Interceptor {
        @Override public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Time is measured with nanoTime around proceed and printed in milliseconds, so
            // 12,345,678 ns shows as "12.3ms".
            long startNanos = System.nanoTime();
            Logger.logMessage(String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers()));

            Response response = chain.proceed(request);

            long endNanos = System.nanoTime();
            Logger.logMessage(String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (endNanos - startNanos) / 1e6d, response.headers()));

            return response;
        }
    }

    public static class UserAgentInterceptor implements Interceptor {

        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder requestBuilder = chain.request().newBuilder();
            // header() replaces any User-Agent already on the request rather than adding a second
            // one.
            requestBuilder.header("User-Agent", userAgent);
            return chain.proceed(requestBuilder.build());
        }
    }

    private static class InMemoryCookieJar implements CookieJar {

        /**
         * Holds only the latest set of cookies saved, and stays null until the first save.
         */
        private List<Cookie> savedCookies;

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // only keep cookies set by /additem_cac_basket
            if (!url.encodedPath().endsWith("additem_cac_basket")) {
                return;
            }

            // Each save replaces the previous set entirely. The list is copied, so later changes
            // to the caller's list do not reach the jar.
            this.savedCookies = new ArrayList<>(cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            final List<Cookie> cookies = this.savedCookies;
            // do not send cookies to /additem_cac_basket
            if (!url.encodedPath().endsWith("additem_cac_basket") && cookies != null) {
                // Every other URL gets the same saved cookies, whatever its host or path.
                return cookies;
            }
            return Collections.emptyList();
        }
    }
}
