/*
 * Sends a trainer's support message as one JSON POST and starts it at once. sendSupportRequest
 * packs the contact fields and the text into a body, attaches the instance's no-retry policy and
 * the App.instance tag, then adds the request to a queue made for that call and returns the queue.
 * Results and failures reach the caller only through the two listeners.
 */
package api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import ru.galvofen.corporate.trainer.core.App;
import toolbox.JsonObjectRequest;
import network.RequestManager;

public class SupportApi {

    /**
     * Thirty seconds, in milliseconds, for the single attempt the policy allows.
     */
    private final int timeoutMs = 30000;
    // Shared by this instance's requests: with no retries a failure ends the request, and the shared
    // timeout is left as it is (DefaultRetryPolicy.retry would grow it for every later request).
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMs, 0, 1f) {
        @Override
        public void retry(VolleyError error) throws VolleyError {
            throw error;
        }
    };

    /**
     * Static, so every SupportApi shares it; it holds this address only until the first
     * constructor call replaces it.
     */
    private static String baseUrl = "https://personal.fitness.example/services/api/test/";

    public SupportApi() {
        // Each construction writes the static field again, so old and new instances alike send
        // here.
        baseUrl = "https://personal.fitness.example/services/api/";
    }


    public RequestQueue sendSupportRequest(String customerId, String firstName, String lastName, String phone, String email,
                                       String subject, String message,
                                       Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        // A new queue for each call; the caller gets it back to stop it or cancel by tag.
        RequestQueue requestQueue = RequestManager.newRequestQueue(App.instance);
        String url = baseUrl + "hotline2/trainersupport";
        JSONObject object = new JSONObject();
        try {
            object.put("customerId", customerId);
            object.put("firstName", firstName);
            object.put("lastName", lastName);
            object.put("phoneNumber", phone);
            object.put("customerEmail", email);
            object.put("subject", subject);
            object.put("content", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request<JSONObject> postReq = new JsonObjectRequest(Request.Method.POST, url, object, responseListener, errorListener);
        // set retry policy
        postReq.setRetryPolicy(retryPolicy);
        // set request tag
        postReq.setTag(App.instance);
        // Add requests to request queue
        requestQueue.add(postReq);
        return requestQueue;
    }


}
