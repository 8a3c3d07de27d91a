/*
 * Defines a Volley request that sends an optional JSON object body and passes the listener a
 * parsed JSONArray instead of an object. Volley calls parseNetworkResponse on a worker thread with
 * the raw response bytes, and the result or a ParseError is then handed to the matching listener.
 */
package toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * A request that sends a JSON object (or no body) and reads a JSON array.
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {

    public JsonArrayRequest(int method, String url,
                            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        this(method, url, null, listener, errorListener);
    }

    public JsonArrayRequest(int method, String url, JSONObject jsonRequest,
                            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A null JSONObject becomes a null body string, so JsonRequest sends no body, as a GET
        // needs.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to PROTOCOL_CHARSET
            // (UTF-8 in JsonRequest) when the header names none.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // parseCacheHeaders turns the response headers into a cache entry for Volley's cache.
            // A body that is valid JSON but not an array, such as an object, throws JSONException
            // and ends up as a ParseError.
            return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
