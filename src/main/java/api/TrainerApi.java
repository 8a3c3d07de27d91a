/*
 * Builds Volley requests for the trainer back end without sending them: each public method returns
 * a POST that the caller must add to a RequestQueue itself. Every request goes to the same
 * baseUrl, and the server action is chosen by the "request" header rather than by the path; the
 * JSON body, when one is built, carries that action's parameters. Each getHeaders copies the
 * shared map filled in the constructor and adds the auth token and the action name, so the token
 * is read when the request is sent. All requests of an instance share one no-retry policy and the
 * App.instance tag, and three of them treat an empty reply as a null result.
 */
package api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Customer;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;
import ru.galvofen.corporate.trainer.core.model.entities.Training;
import ru.galvofen.corporate.trainer.core.model.entities.TrainingEvent;
import com.android.volley.toolbox.HttpHeaderParser;
import toolbox.JsonArrayRequest;
import toolbox.JsonObjectRequest;

public class TrainerApi {

    /**
     * Thirty seconds, in milliseconds, for one attempt; the policy below allows no second one.
     */
    private final int timeoutMs = 30000;
    // Shared by this instance's requests: with no retries a failure ends the request, and the shared
    // timeout is left as it is (DefaultRetryPolicy.retry would grow it for every later request).
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMs, 0, 1f) {
        @Override
        public void retry(VolleyError error) throws VolleyError {
            // Throwing from retry is how Volley is told to stop; the error then goes to the
            // request's error listener, if one was given.
            throw error;
        }
    };

    /**
     * Header name under which every request carries the value of AppUtils.getTokenKey().
     */
    private static String authKeyName = "auth-key";
    /**
     * Header name whose value picks the server action, since every method posts to the same
     * baseUrl.
     */
    private static String actionName = "request";

    // Common to every request; each getHeaders adds its own to a copy, as requests are sent from
    // several threads at once.
    private Map<String, String> headers;
    /**
     * Static and shared by every instance; the constructor overwrites it, so this value applies
     * only until the first TrainerApi is built.
     */
    private static String baseUrl = "https://tsolutions.fitness.example/API/hs/external/request";

    public TrainerApi() {
        baseUrl = "https://solutions.fitness.example/API/hs/external/request";
        // Filled once here and only read afterwards: each getHeaders copies it rather than adding
        // to it.
        headers = new HashMap<>();
        // Language and IP are read once, when the instance is built; a later change of locale or
        // network is not seen by this instance's requests.
        headers.put("language", Locale.getDefault().getLanguage());
        headers.put("ip", AppUtils.getLocalIpAddress());
        // A fixed brand value, the same on every request.
        headers.put("brand", "None");
    }


    /**
     * Asks for the unread notification count; no body object is built, so the action header alone
     * selects the call.
     */
    public Request getUnreadNotificationCount(Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        // An anonymous subclass per request, so each can put its own action name into the headers.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Copy first: writing the token and action into the shared map would let one
                // request's action leak into another's headers.
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                // Volley calls getHeaders when the request is sent, so the token current at send
                // time is used, not the one at creation.
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "unreadnotificationcount");
                return headers;
            }
        };
        // The same policy object serves every request of this instance.
        request.setRetryPolicy(retryPolicy);
        // Tagging with App.instance lets RequestQueue.cancelAll(App.instance) drop all pending
        // requests from this class together.
        request.setTag(App.instance);
        return request;
    }


    public Request addOrChangeBooking(TrainingEvent event, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        // A null event gives a null return instead of a request, so callers must check before
        // adding the result to a queue.
        if (event == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("docId", event.docId);
            object.put("gymId", event.gymId);
            // A booking without a room still sends the roomId key, with an empty string.
            object.put("roomId", event.room != null ? event.room.id : "");
            object.put("type", event.type);
            // Dates go out as local date-time text without zone or milliseconds. startDate and
            // endDate must be set: a null date throws NullPointerException here, which the
            // JSONException handler below does not catch.
            object.put("startDate", event.startDate.toString("yyyy-MM-dd'T'HH:mm:ss"));
            object.put("endDate", event.endDate.toString("yyyy-MM-dd'T'HH:mm:ss"));

            JSONArray customers = new JSONArray();
            // The customers key is always sent; it holds an empty array when the event has no
            // customers, and otherwise one object with the uid per customer.
            if (event.customers != null && event.customers.size() > 0) {
                for (Customer customer : event.customers) {
                    JSONObject o = new JSONObject();
                    o.put("uid", customer.uid);
                    customers.put(o);
                }
            }
            object.put("customers", customers);

            JSONArray services = new JSONArray();
            // Services follow the same rule: an empty array when there are none, otherwise each
            // service's id as uid with its count as quantity.
            if (event.services != null && event.services.size() > 0) {
                for (Training training : event.services) {
                    JSONObject o = new JSONObject();
                    o.put("uid", training.id);
                    o.put("quantity", training.count);
                    services.put(o);
                }
            }
            object.put("services", services);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike most requests here, this one overrides parsing as well as headers, because the
        // reply to a booking change may have no body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {

            // an empty body gives a null result
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The charset comes from the Content-Type header, falling back to UTF-8 when
                    // the header names none.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // The response listener then receives null and must check for it; a non-empty
                    // body that is not a JSON object throws JSONException and ends in a
                    // ParseError.
                    JSONObject obj = jsonString.length() > 0 ? new JSONObject(jsonString) : null;
                    // parseCacheHeaders builds the cache entry from the response headers, as
                    // Volley's own JSON requests do.
                    return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // An unsupported charset named in the header fails the parse instead of
                    // guessing an encoding.
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }

            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "employeeAddChangeBooking");
                return headers;
            }

        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Cancels booking docId for the reason causeId; a null argument drops its key, since org.json
     * removes a key put with a null value.
     */
    public Request cancelBooking(String docId, String causeId, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("docId", docId);
            object.put("causeId", causeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "employeeCancelBooking");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * The current password is sent under the key password and the replacement under newPassword.
     */
    public Request changePassword(String oldPassword, String newPassword, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("newPassword", newPassword);
            object.put("password", oldPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "newPassword");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Fetches the cancel reasons as a JSON array; no body object is built, only the headers select
     * the call.
     */
    public Request getCancelCauses(Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, baseUrl, responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "catalogCancelCauses");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Fetches the debts report as an array; the token header is the only input.
     */
    public Request getDebtsReport(Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, baseUrl, responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "employeeDebtsReport");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Asks for the photo of customer uid; the reply comes back wrapped in a JSON object, not as
     * raw image bytes.
     */
    public Request getCustomerPhoto(String uid, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "customerPhoto");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * The event uid is sent under the key barcode, not uid.
     */
    public Request getRegistrationList(String eventUid, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("barcode", eventUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "registrationList");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * customerUid goes out as uid and gymUid as gymId, so the summary is asked for one customer at
     * one gym.
     */
    public Request getCustomerSummary(String customerUid, String gymUid, Response.Listener<JSONObject> responseListener,
                                       Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", customerUid);
            object.put("gymId", gymUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "customerSummary");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Lists customers for gymId; the reply is a JSON array.
     */
    public Request getCustomersInGym(String gymUid, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("gymId", gymUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "customersInGym");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Unlike getEmployeeServices, this sends no gymId and no body at all.
     */
    public Request getAllServices(Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, baseUrl, responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "employeeServicesAll");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * eventUid goes out as docId, alongside the event type, the same pair of keys
     * addOrChangeBooking writes.
     */
    public Request getEvent(String eventUid, String eventType, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("docId", eventUid);
            object.put("type", eventType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "employeeEvent");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * The date text is passed through as given; no format is applied or checked here.
     */
    public Request getNotifications(String date, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "notificationlist");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Both period bounds are strings passed through unchanged, so the caller fixes their format.
     */
    public Request getPlanFactReport(String startDate, String endDate, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("startDate", startDate);
            object.put("endDate", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "employeePlanFactReport");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * The same period keys as getPlanFactReport, plus serviceKindId.
     */
    public Request getFactDetailedReport(String serviceKindId, String startDate, String endDate, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("serviceKindId", serviceKindId);
            object.put("startDate", startDate);
            object.put("endDate", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "employeeFactDetailedReport");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Loads the user profile; this is the only request here that overrides getBodyContentType.
     */
    public Request getUserProfile(Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl, responseListener, errorListener) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "userProfile");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Rooms for gymId, returned as a JSON array.
     */
    public Request getCatalogRooms(String gymId, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("gymId", gymId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "catalogRooms");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Services for gymId, returned as a JSON array.
     */
    public Request getEmployeeServices(String gymId, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("gymId", gymId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "employeeServices");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Schedule between startDate and endDate, with both strings sent as given.
     */
    public Request getServicesSchedule(String startDate, String endDate, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("startDate", startDate);
            object.put("endDate", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {

            // an empty body gives a null result
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // An empty reply reaches the listener as a null array; a body that is not a
                    // JSON array ends in a ParseError.
                    JSONArray arr = jsonString.length() > 0 ? new JSONArray(jsonString) : null;
                    return Response.success(arr, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "employeeServicesSchedule");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Marks note noteId as read; only a success listener is taken.
     */
    public Request markNotificationRead(String noteId, Response.Listener<JSONObject> responseListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("noteId", noteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The null is the error listener, so the caller receives no callback when this request
        // fails.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl, object, responseListener, null) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "readnotification");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * @param uid        – Uid of customer to confirm registration
     * @param eventId    – Id of event to confirm registration for
     * @param categoryId - Uid of customer category
     */
    public Request confirmRegistration(String uid, String eventId, String categoryId, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("eventId", eventId);
            object.put("categoryId", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                // The order of these puts does not matter, since both keys end up in the same
                // HashMap copy.
                headers.put(actionName, "registrationConfirm");
                headers.put(authKeyName, AppUtils.getTokenKey());
                return headers;
            }

        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Sends the gym and the search text, the latter under the key subStr.
     */
    public Request searchCustomers(String gymId, String subString, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("gymId", gymId);
            object.put("subStr", subString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "employeeGetCustomers");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * Sends one entry per pair of service and gym, flattening each Training's gyms list into
     * serviceId and gymId.
     */
    public Request changeServices(ArrayList<Training> servicesList, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        // A null or empty list still sends services as an empty array.
        if (servicesList != null && servicesList.size() > 0) {
            for (Training s: servicesList) {
                // Null services, services without a gyms list and null gyms are skipped without
                // error.
                if (s == null || s.gyms == null) continue;
                for (Gym g: s.gyms) {
                    if (g == null) continue;
                    try {
                        JSONObject entry = new JSONObject();
                        // Example: service S1 with gyms G1 and G2, and S2 with G3, give three
                        // entries: S1 with G1, S1 with G2, S2 with G3.
                        entry.put("serviceId", s.id);
                        entry.put("gymId", g.getGymId());
                        array.put(entry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            object.put("services", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {

            // an empty body gives a null result
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // As in addOrChangeBooking, an empty reply is a success with null and
                    // malformed text is a ParseError.
                    JSONObject obj = jsonString.length() > 0 ? new JSONObject(jsonString) : null;
                    return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "employeeChangeServices");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


    /**
     * The rate goes out as the integer field count for event eventUid, with no range check here.
     */
    public Request setRating(String eventUid, int rate, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        JSONObject object = new JSONObject();
        try {
            object.put("docId", eventUid);
            object.put("count", rate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl, object, responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>(TrainerApi.this.headers);
                headers.put(authKeyName, AppUtils.getTokenKey());
                headers.put(actionName, "employeeSetRating");
                return headers;
            }
        };
        // set retry policy
        request.setRetryPolicy(retryPolicy);
        // set request tag
        request.setTag(App.instance);
        return request;
    }


}
