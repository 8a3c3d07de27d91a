package network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Builds the app's Volley queues. When the system property trainer.server is set (for example
 * "http://127.0.0.1:8123"), every URL on one of the app's three servers is sent to that base
 * address instead, with its path kept.
 */
public final class RequestManager {

    private static final String SERVER_PROPERTY = "trainer.server";

    private static final String[] HOSTS = {
            "https://api.example",
            "https://solutions.fitness.example",
            "https://personal.fitness.example"
    };

    private static RequestQueue requestQueue;

    private RequestManager() {
    }

    public static RequestQueue newRequestQueue(Context context) {
        return Volley.newRequestQueue(context, new HurlStack(RequestManager::rewriteUrl));
    }

    /**
     * The one queue shared by the callers that do not keep their own.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static RequestQueue getInstance(Context context) {
        return getRequestQueue(context);
    }

    static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        for (String host : HOSTS) {
            if (url.startsWith(host + "/")) {
                return server + url.substring(host.length());
            }
        }
        return url;
    }
}
