/*
 * Extends Volley's JsonRequest, passing the method, URL, JSON body and both callbacks straight to
 * it, and answers getHeaders with no headers. Subclasses supply the response parsing.
 */
package network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;

import java.util.Collections;
import java.util.Map;

/**
 * Volley's JsonRequest with a getHeaders() that declares no checked exception.
 */
public abstract class JsonBodyRequest<T> extends JsonRequest<T> {

    public JsonBodyRequest(int method, String url, String requestBody,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // emptyMap is immutable, so code that puts a header into the returned map gets an
        // UnsupportedOperationException; to send headers, a subclass overrides this method.
        return Collections.emptyMap();
    }
}
