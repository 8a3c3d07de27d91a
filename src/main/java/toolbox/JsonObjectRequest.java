/*
 * Subclasses Volley's JsonObjectRequest to add a constructor without a body argument; the other
 * constructor passes every argument through unchanged.
 */
package toolbox;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Volley's JsonObjectRequest with a constructor for a request without a body.
 */
public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {

    public JsonObjectRequest(int method, String url,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body object makes Volley send the request with no body.
        super(method, url, null, listener, errorListener);
    }

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
