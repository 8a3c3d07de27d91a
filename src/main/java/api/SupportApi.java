package api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ru.galvofen.corporate.trainer.core.App;
import toolbox.JsonObjectRequest;
import network.RequestManager;

public class SupportApi {

    private final int timeoutMs = 30000;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMs, 0, 1f);

    private static String baseUrl = "https://personal.fitness.example/services/api/test/";

    public SupportApi() {
        baseUrl = "https://personal.fitness.example/services/api/";
    }


    public RequestQueue sendSupportRequest(String customerId, String firstName, String lastName, String phone, String email,
                                       String subject, String message,
                                       Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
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
        Request<JSONObject> postReq = new JsonObjectRequest(1,url, object, responseListener, errorListener);
        // set retry policy
        postReq.setRetryPolicy(retryPolicy);
        // set request tag
        postReq.setTag(App.instance);
        // Add requests to request queue
        requestQueue.add(postReq);
        return requestQueue;
    }


}
