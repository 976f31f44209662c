package rs.netlink.android.testsupport;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rs.netlink.android.misc.HttpClientProvider;

/**
 * Has the app's shared OkHttpClient (HttpClientProvider) answer the requests whose URL contains a
 * given part with a given status and body, in place of the shop server stand-in: the replies a
 * failing or changed server gives. {@link #reset()} hands every request back to the stand-in.
 */
public final class ServerReplies {

    private static final Map<String, String[]> replies = new ConcurrentHashMap<>();

    private static OkHttpClient original;

    private ServerReplies() {
    }

    /** From now on, a request whose URL contains urlPart gets this status and body. */
    public static synchronized void answer(String urlPart, int code, String body) {
        if (original == null) {
            AppDriver.installProviders(); // the client logs through Firebase's Crashlytics
            original = HttpClientProvider.getClient();
            setClient(original.newBuilder().addInterceptor(chain -> {
                String url = chain.request().url().toString();
                for (Map.Entry<String, String[]> reply : replies.entrySet()) {
                    if (!url.contains(reply.getKey())) continue;
                    int status = Integer.parseInt(reply.getValue()[0]);
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(status)
                            .message("reply " + status)
                            .body(ResponseBody.create(MediaType.get("application/json"), reply.getValue()[1])).build();
                }
                return chain.proceed(chain.request());
            }).build());
        }
        replies.put(urlPart, new String[]{String.valueOf(code), body});
    }

    /** Every request goes to the stand-in again. */
    public static synchronized void reset() {
        replies.clear();
        if (original != null) setClient(original);
        original = null;
    }

    private static void setClient(OkHttpClient client) {
        try {
            Field field = HttpClientProvider.class.getDeclaredField("client");
            field.setAccessible(true);
            field.set(null, client);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
