/*
 * Sends one POST to the shared base URL with a JSON body and decodes the answer with the shared
 * Gson into a Type the caller gives. The endpoint is chosen only by the "request" header, which
 * getHeaders builds together with the language, auth token and brand headers. Volley calls
 * parseNetworkResponse or parseNetworkError on its worker thread. A decoded success goes through
 * deliverResponse to the listener, while parse failures and server errors reach the error listener
 * as a VolleyError with a readable message.
 */
package api2;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import api.AppUtils;
import api.JsonUtilsKt;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonSyntaxException;

import com.android.volley.toolbox.HttpHeaderParser;
import network.JsonBodyRequest;

import ru.galvofen.corporate.trainer.core.model.entities.ApiError;

import kotlin.jvm.internal.Intrinsics;

public final class ApiRequest<T> extends JsonBodyRequest<T> {

    /**
     * This is a java.lang.reflect.Type rather than a Class, so generic shapes such as a list of
     * entities can be decoded.
     */
    private final Type responseType;
    private final ApiEndpoint requestType;
    private final Response.Listener<T> listener;
    /**
     * The same map is reused: each getHeaders call writes into it, overwriting the same keys.
     */
    private Map<String, String> headers;

    public ApiRequest(
            ApiEndpoint requestType,
            Type responseObjectType,
            Object requestBody,
            Response.Listener<T> listener,
            Response.ErrorListener errorListener
    ) {
        // A null requestBody sends no body at all.
        super(
                Request.Method.POST,
                ApiConfig.getBaseUrl(),
                requestBody == null ? null : JsonUtilsKt.toJson(requestBody),
                listener,
                errorListener
        );

        Intrinsics.checkNotNullParameter(requestType, "requestType");
        Intrinsics.checkNotNullParameter(responseObjectType, "responseObjectType");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(errorListener, "errorListener");

        this.responseType = responseObjectType;
        this.requestType = requestType;
        this.listener = listener;

        // The endpoint constant is the tag, so a caller can cancel every pending request of one
        // kind through the queue's cancelAll.
        this.setTag(requestType);
        // With zero retries and a backoff multiplier of 1.0, a timed-out call fails once and is
        // not resent.
        this.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));//Socket timeout 30 sec
        Log.e("ApiRequest", "Initializing request " + requestType.getPath());

        // Bodies carry passwords and SMS codes: only whether there is one is logged, never its content.
        Log.e("ApiRequest", "Request body: " + (requestBody != null ? "<hidden>" : null));
        this.headers = new LinkedHashMap<>();
    }

    private Map<String, String> buildHeaders() {
        Map<String, String> superHeaders = super.getHeaders();
        Intrinsics.checkNotNullExpressionValue(superHeaders, "super.getHeaders()");
        // Base headers go in first, so the four custom keys below replace any base header of the
        // same name.
        this.headers.putAll(superHeaders);
        String language = Locale.getDefault().getLanguage();
        Intrinsics.checkNotNullExpressionValue(language, "getDefault().language");
        // This is the lowercase language code of the default locale, e.g. "en". It is read on
        // every header build, so a locale change applies to the next request.
        this.headers.put("language", language);
        this.headers.put("request", this.requestType.getPath());
        String token = AppUtils.getTokenKey();
        // When there is no token the header is still sent, with an empty value.
        this.headers.put("auth-key", token != null ? token : "");
        this.headers.put("brand", "None");
        Log.e("ApiRequest", "Token: " + (token != null ? "<hidden>" : "null"));
        return this.headers;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        try {
            byte[] data;
            if (error != null) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    data = networkResponse.data;
                } else {
                    data = null;
                }
            } else {
                data = null;
            }

            // A missing response or body becomes an empty array, so decoding below still yields a
            // string.
            if (data == null) {
                data = new byte[0];
            }

            Charset charset = Charset.forName("utf-8");
            Intrinsics.checkNotNullExpressionValue(charset, "forName(\"utf-8\")");
            String errorBody = new String(data, charset);
            Log.e("ApiRequest", this.requestType.getPath() + " request error: " + errorBody);
            // Only a valid JSON body is parsed; an exception there (e.g. an empty body) falls through
            // to the generic fallback.
            if (JsonUtilsKt.isValidJson(errorBody)) {
                ApiError apiError = ApiConfig.getGson().fromJson(errorBody, ApiError.class);
                String result = apiError.getResult();
                // When the result code is employeeNotFoundPhone, that code itself becomes the
                // message so callers can match on it. Any other result shows its description, e.g.
                // an ApiError with result "badCode" gives its description as the message.
                return new VolleyError(!Intrinsics.areEqual(result, "employeeNotFoundPhone") ? apiError.getDescription() : result);
            } else {
                // A body that is not JSON, such as an HTML error page, becomes the message word
                // for word.
                return new VolleyError(errorBody);
            }
        } catch (JsonSyntaxException jsonException) {
            jsonException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is reached only after an exception: the original error is dropped and a generic
        // message goes through Volley's default handling.
        VolleyError fallback = super.parseNetworkError(new VolleyError("Unexpected error happened"));
        Intrinsics.checkNotNullExpressionValue(fallback, "super.parseNetworkError(\u2026xpected error happened\"))");
        return fallback;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;

        try {
            byte[] data;
            if (response != null) {
                data = response.data;
            } else {
                data = null;
            }

            if (data == null) {
                data = new byte[0];
            }

            Charset charset = Charset.forName("utf-8");
            Intrinsics.checkNotNullExpressionValue(charset, "forName(\"utf-8\")");
            String json = new String(data, charset);
            // Sign-in answers carry the token, so no answer's content is logged.
            Log.e("ApiRequest", this.requestType.getPath() + " request response: <hidden>");
            // Cache headers are parsed from the same response, so Volley can cache the decoded
            // result as the server's headers allow.
            result = Response.success(ApiConfig.getGson().fromJson(json, this.responseType), HttpHeaderParser.parseCacheHeaders(response));
            Intrinsics.checkNotNullExpressionValue(result, "{\n            val json =\u2026)\n            )\n        }");
            return result;
        } catch (JsonSyntaxException jsonException) {
            jsonException.printStackTrace();
            // A body that does not match responseType becomes a ParseError, which Volley passes to
            // the error listener instead of the success listener.
            result = Response.error(new ParseError(jsonException));
            Intrinsics.checkNotNullExpressionValue(result, "{\n            e.printSta\u2026(ParseError(e))\n        }");
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception is wrapped the same way, so parsing never throws into Volley.
            result = Response.error(new ParseError(e));
            Intrinsics.checkNotNullExpressionValue(result, "{\n            e.printSta\u2026(ParseError(e))\n        }");
        }

        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        // Hands the value decoded in parseNetworkResponse to the listener, on the thread Volley
        // delivers on.
        this.listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The headers are rebuilt on every call, so the current token and locale are sent.
        return this.buildHeaders();
    }
}
