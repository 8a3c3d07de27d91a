/*
 * Static helpers for an Android app that keep session values in one private SharedPreferences
 * file, wipe that session on sign-out, and turn Volley network errors into modal dialogs. The
 * three AlertDialog methods share the static activeDialog, so at most one of their dialogs is on
 * screen at a time, and each hands its new dialog to dismissWithActivity, which frees that slot
 * when the owning Activity is destroyed. On an HTTP 401, both error methods show a dialog whose OK
 * button calls clearCache before opening the sign-in screen, so the token and cached files are
 * gone before the next screen starts. The Gson from createGson reads and writes the stored primary
 * gym and parses server error bodies.
 */
package api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import storage.StorageKey;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import navigation.ActivityTransition;
import navigation.HostActivityBuilder;
import navigation.NavigationScreen;
import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.activities.SplashScreenActivity;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.CommonError;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;

import utils.datetime.DateTime;
import utils.datetime.DateTimeGsonAdapter;

public class AppUtils {
    /**
     * Last dialog shown by showInfoDialog, showDialog or showErrorDialog. While it is still
     * showing, those methods return early, so a later request is dropped rather than stacked or
     * queued. The observer in dismissWithActivity resets it to null.
     */
    private static AlertDialog activeDialog;

    /**
     * Each key gets its own editor and asynchronous apply. The "firebase_token", "primary_gym" and
     * "unread_notifications_count" keys are not in this list, so they survive a clear.
     */
    public static void clearCache() {
        SharedPreferences sharedPreferences = App.instance.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE);

        sharedPreferences.edit().remove("token_key").apply();
        sharedPreferences.edit().remove("cancel_causes").apply();
        sharedPreferences.edit().remove("cid_key").apply();
        sharedPreferences.edit().remove("customer_list_size").apply();
        sharedPreferences.edit().remove("gym_list").apply();
        sharedPreferences.edit().remove("register_device_time").apply();
        sharedPreferences.edit().remove("selected_server").apply();
        sharedPreferences.edit().remove("password_expires").apply();
        sharedPreferences.edit().remove("selected_trainings").apply();

        // Files are deleted by name through FileUtils; the last two names come from StorageKey
        // rather than literals.
        FileUtils.deleteFile("customer_data_file");
        FileUtils.deleteFile("cached_customers");
        FileUtils.deleteFile("selected_rooms");
        FileUtils.deleteFile("chain");
        FileUtils.deleteFile(StorageKey.GymList.getKey());
        FileUtils.deleteFile(StorageKey.Gym.getKey());

        // The local broadcast reaches only receivers in this process and is sent after the
        // removals are queued and the files are deleted.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(App.instance).sendBroadcast(new Intent("cache_cleaned"));

        // Logged at error level, so the line shows up even with verbose logging filtered out.
        Log.e("Utils", "Cache cleaned");

    }

    public static String getFirebaseToken() {
        // Returns the empty string when no token has been stored yet.
        return App.instance.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE).getString("firebase_token", "");
    }

    public static void setFirebaseToken(String token) {
        SharedPreferences prefs = App.instance.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE);
        prefs.edit().putString("firebase_token", token).apply();
    }

    /**
     * Returns null both when the bytes are not a decodable image (decodeByteArray yields null) and
     * when decoding runs out of memory. Only OutOfMemoryError is caught here, so input that is not
     * valid Base64 throws from decode.
     */
    public static Bitmap decodeBase64Bitmap(String encodedImage) {
        byte[] imageBytes = Base64.decode(encodedImage, Base64.DEFAULT);
        try {
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Walks every interface in enumeration order and returns the first IPv4 address that is not
     * loopback; IPv6 addresses are skipped. Returns null when nothing matches or when listing the
     * interfaces throws.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses();
                while (enumIpAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Gym getPrimaryGym() {
        SharedPreferences prefs = App.instance.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE);
        // The gym is stored as JSON. A missing key yields the empty string, which Gson turns into
        // null, so callers get null before setPrimaryGym has run.
        return createGson().fromJson(prefs.getString("primary_gym", ""), Gym.class);
    }

    public static void setPrimaryGym(Gym gym) {
        SharedPreferences prefs = App.instance.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE);
        // Passing null stores the JSON text "null", which getPrimaryGym reads back as null.
        prefs.edit().putString("primary_gym", createGson().toJson(gym)).apply();
    }

    public static String getTokenKey() {
        SharedPreferences prefs = App.instance.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE);
        // Empty string when there is no session; clearCache removes this key.
        return prefs.getString("token_key", "");
    }

    public static void setTokenKey(String tokenKey) {
        SharedPreferences prefs = App.instance.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE);
        prefs.edit().putString("token_key", tokenKey).apply();
    }

    public static int getUnreadNotificationsCount() {
        SharedPreferences prefs = App.instance.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE);
        return prefs.getInt("unread_notifications_count", 0);
    }

    public static void setUnreadNotificationsCount(int count) {
        SharedPreferences prefs = App.instance.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE);
        prefs.edit().putInt("unread_notifications_count", count).apply();
    }

    /**
     * Builds a new Gson on each call. The DateTime adapter lets DateTime fields in stored and
     * server JSON map to and from that type.
     */
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeGsonAdapter());

        return gsonBuilder.create();
    }

    /**
     * Clears focus and asks the input method to hide the soft keyboard for the focused view's
     * window.
     */
    public static void hideKeyboard(Activity context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = context.getCurrentFocus();
        // With nothing focused, a fresh View is created so clearFocus and getWindowToken still
        // have an object to call on.
        if (currentFocusedView == null) {
            currentFocusedView = new View(context);
        }
        currentFocusedView.clearFocus();
        // getSystemService can return null, so the hide call is guarded.
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    // Intentionally does nothing.
    public static void ignore(String logMessage) {
    }

    /**
     * Uses the application context, so no Activity is needed and the toast can outlive the calling
     * screen.
     */
    public static void showToast(String message) {
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Maps a Volley error to a dialog, and does nothing for a missing or finishing Activity. No
     * connection gives a connectivity message. 401 forces sign-in, 403 shows the server's own
     * text, and 422 shows nothing. Any other status, or no response at all, gets the generic
     * service message.
     */
    public static void showVolleyError(final Activity activity, VolleyError error) {
        if (activity != null && !activity.isFinishing()) {
            String message;
            DialogInterface.OnClickListener listener;
            if (error instanceof com.android.volley.NoConnectionError) {
                message = "Ошибка при подключении к интернету, проверьте соединение.";
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            } else {
                NetworkResponse response = error.networkResponse;
                message = "Ошибка при подключении к сервису, попробуйте позднее. Если ошибка повторяется - обратитесь в тех.поддержку";
                if (response != null) {
                    switch (response.statusCode) {
                        case 401: {
                            // showDialog also adds a Cancel button, which only dismisses unless
                            // the Activity is SplashScreenActivity. Only OK clears the session,
                            // opens sign-in and finishes this Activity.
                            showDialog(activity,
                                "Ошибка авторизации",
                                "Вы не авторизованы в системе и будете перенаправлены на экран входа.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        clearCache();
                                        new HostActivityBuilder(activity, NavigationScreen.SignIn, null, ActivityTransition.EnterFromLeftExitToRight).start();
                                        activity.finish();

                                    }
                                });
                            // Returning here skips the generic dialog at the end of the method.
                            return;
                        }
                        case 403: {
                            if (response.data != null) {
                                try {
                                    // The body is decoded as UTF-8 and parsed as CommonError with
                                    // the DateTime-aware Gson.
                                    String data = new String(response.data, "UTF-8");
                                    CommonError commonError = createGson().fromJson(data, CommonError.class);
                                    // A dialog appears only when a description is present. For
                                    // example, {"title":"","description":"Access denied"} shows
                                    // "Access denied" under the fallback title "Ошибка", while a
                                    // body with no description shows nothing.
                                    if (commonError != null && !TextUtils.isEmpty(commonError.description)) {
                                        showDialog(activity, !TextUtils.isEmpty(commonError.title) ? commonError.title : "Ошибка", commonError.description, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A 403 that has no body or no description ends silently.
                            return;
                        }
                        case 422: {
                            // 422 produces no dialog from this method.
                            return;
                        }
                        // 500 and every unlisted status behave the same: the generic service
                        // message with an OK button that only dismisses.
                        case 500: {
                            listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };
                            break;
                        }
                        default: {
                            listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };
                            break;
                        }
                    }
                } else {
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
                }
            }
            // Reached for no connection, a null response, 500 and any status not handled above.
            // Still dropped if another tracked dialog is showing.
            showDialog(activity, "Ошибка", message, listener);
        }
    }

    /**
     * Same routing as showVolleyError, but the caller's listener handles OK on the connectivity
     * and generic dialogs. The 401 and 403 dialogs keep their own listeners.
     */
    public static void showVolleyErrorWithListener(String mes, final Activity activity, VolleyError error, DialogInterface.OnClickListener listener) {
        if (activity != null && !activity.isFinishing()) {
            String message;
            if (error instanceof com.android.volley.NoConnectionError) {
                message = "Ошибка при подключении к интернету, проверьте соединение.";
            } else {
                NetworkResponse response = error.networkResponse;

                if (response != null) {
                    // Statuses without a case, 500 included, leave the switch and fall to the
                    // generic message below.
                    switch (response.statusCode) {
                        case 401: {
                            showDialog(activity,
                                "Ошибка авторизации",
                                "Вы не авторизованы в системе и будете перенаправлены на экран входа.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        clearCache();
                                        new HostActivityBuilder(activity, NavigationScreen.SignIn, null, ActivityTransition.EnterFromLeftExitToRight).start();
                                        activity.finish();
                                    }
                                });
                            return;
                        }
                        case 403: {
                            if (response.data != null) {
                                try {
                                    String data = new String(response.data, "UTF-8");
                                    CommonError commonError = createGson().fromJson(data, CommonError.class);
                                    if (commonError != null && !TextUtils.isEmpty(commonError.description)) {
                                        showDialog(activity, !TextUtils.isEmpty(commonError.title) ? commonError.title : "Ошибка", commonError.description, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            return;
                        }
                        case 422: {
                            return;
                        }
                    }
                }

                // Covers a null response and every status other than 401, 403 and 422.
                message = "Ошибка при подключении к сервису, попробуйте позднее. Если ошибка повторяется - обратитесь в тех.поддержку";
            }

            // The caller's listener gets OK clicks; Cancel still uses showDialog's own handler.
            showDialog(activity, "Ошибка", message, listener);
        }
    }

    public static void showInfoDialog(Context context, String caption, String message) {
        // The context must be an Activity, because of this cast, and a LifecycleOwner, because of
        // the cast in dismissWithActivity. Any other context throws ClassCastException.
        if (context == null || ((Activity) context).isFinishing()) return;
        // A new dialog is dropped while the tracked one is still visible.
        if (activeDialog != null && activeDialog.isShowing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so back presses and outside touches leave it open; only the OK button
        // closes it.
        builder.setCancelable(false);
        builder.setTitle(caption);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        activeDialog = builder.create();
        activeDialog.show();
        // Ties the dialog just stored in activeDialog to this Activity's lifecycle.
        dismissWithActivity(context);
    }

    public static void showDialog(Context context, String caption, String message, DialogInterface.OnClickListener listener) {
        // Same preconditions as showInfoDialog: a non-finishing Activity that is also a
        // LifecycleOwner, and no tracked dialog showing.
        if (context == null || ((Activity) context).isFinishing()) return;
        if (activeDialog != null && activeDialog.isShowing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(caption);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        // The caller's listener runs on OK; a null listener just lets the button close the dialog.
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling on the splash screen sends the user back to sign-in
                if (context instanceof SplashScreenActivity) {
                    // Clears the session before starting sign-in, so the next screen starts
                    // without the stored token and cached files.
                    clearCache();
                    new HostActivityBuilder((SplashScreenActivity) context, NavigationScreen.SignIn, null, ActivityTransition.EnterFromLeftExitToRight).start();
                }
                dialog.dismiss();

            }
        });
        activeDialog = builder.create();
        activeDialog.show();
        dismissWithActivity(context);
    }

    /**
     * Checks for a showing dialog before it checks the context. Returns the created dialog, or
     * null when it skipped. Unlike the other two, it does not call setCancelable(false), so back
     * and outside touches can close it.
     */
    public static AlertDialog showErrorDialog(Context context, String message) {
        if (activeDialog != null && activeDialog.isShowing()) return null;
        if (context != null && !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.error);
            builder.setMessage(message);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            // The only button is a negative button labelled with the platform "yes" string, and it
            // just dismisses.
            builder.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            activeDialog = builder.create();
            activeDialog.show();
            dismissWithActivity(context);
            return activeDialog;
        }
        return null;
    }

    /**
     * The dialog goes with the Activity that showed it: once that Activity is destroyed, the dialog
     * neither counts as showing nor keeps the Activity.
     */
    private static void dismissWithActivity(Context context) {
        // Captures the dialog just shown, because activeDialog may point to a later dialog by the
        // time this Activity is destroyed.
        final AlertDialog dialog = activeDialog;
        ((LifecycleOwner) context).getLifecycle().addObserver(new LifecycleEventObserver() {

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dialog.dismiss();
                    // Resets the shared slot only if it still holds this dialog, so a newer dialog
                    // tracked for another Activity stays blocking.
                    if (activeDialog == dialog) activeDialog = null;
                }
            }
        });
    }

    /**
     * Not tracked in activeDialog and given no lifecycle observer. It is also non-cancelable and
     * nothing here dismisses it, so the returned reference is the only way to close it. Returns
     * null for a null or finishing Activity.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        if (context == null || ((Activity) context).isFinishing()) return null;

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();

        return progressDialog;
    }
}
