/*
 * Decides which screen follows launch. onCreate creates a request queue and reconciles the stored
 * version_code value. Each onResume then requests the remote config, which leads to an update
 * dialog, device registration, sign-in or a profile check. The profile check opens PortalActivity,
 * unless the status is unauthorized or the request fails, in which case sign-in opens. Both
 * navigation paths finish this activity.
 */
package ru.galvofen.corporate.trainer.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.CommonDialog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import api.Analytics;
import api.AppUtils;
import api.RequestSigner;

import api2.ApiEndpoint;
import api2.ApiRequest;

import navigation.ActivityTransition;
import navigation.HostActivityBuilder;
import navigation.NavigationScreen;

import network.RequestManager;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;
import ru.galvofen.corporate.trainer.core.model.entities.Config;
import ru.galvofen.corporate.trainer.core.model.entities.ConfigRequestBody;
import ru.galvofen.corporate.trainer.core.model.entities.Profile;
import ru.galvofen.corporate.trainer.core.model.entities.RegisterDevice;
import ru.galvofen.corporate.trainer.core.model.entities.RegisterDeviceRequestObject;

import utils.datetime.DateTime;

public class SplashScreenActivity extends AppCompatActivity {

    private boolean launchHandled = false;
    private boolean navigationPending = false;
    RequestQueue requestQueue;
    SharedPreferences prefs;

    /**
     * A stored value equal to 41006 returns early. A missing value (-1), or one up to 30503,
     * clears the app cache. A value from 30504 to 41005 only removes the apprater dontshowagain
     * flag, and a larger value does neither. Either way 41006 is then stored: for example, a saved
     * 35000 clears the flag and becomes 41006.
     */
    private void checkVersion() {
        int savedVersion = prefs.getInt("version_code", -1);
        if (41006 == savedVersion) {
            return;
        }

        if (-1 == savedVersion || 30503 >= savedVersion) {
            AppUtils.clearCache();
        } else if (41006 > savedVersion) {
            clearDontShowAgain();
        }
        prefs.edit().putInt("version_code", 41006).apply();
    }

    private void fetchConfig() {
        ConfigRequestBody requestBody = new ConfigRequestBody();
        // The branches are checked in order. A minimum version above 41006 shows the update
        // dialog. A token-info app version other than 41006 re-registers the device. Otherwise an
        // empty token key goes to sign-in and a stored one goes to the profile check. A failed
        // config request goes straight to the profile check.
        requestQueue.add(new ApiRequest<>(ApiEndpoint.Config, Config.class, requestBody, new Response.Listener<Config>() {
            @Override
            public void onResponse(Config response) {
                if (41006 < response.getMinVersion()) {
                    showUpdateDialog();
                } else if (response.getTokenInfo() != null && response.getTokenInfo().getAppVersion() != 41006) {
                    registerDevice();
                } else {
                    if (TextUtils.isEmpty(AppUtils.getTokenKey())) {
                        openSignIn();
                    } else {
                        fetchProfile();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fetchProfile();
            }
        }));
    }

    /**
     * Checks the stored token: an unauthorized status or any error opens sign-in, and any other
     * status opens PortalActivity.
     */
    private void fetchProfile() {
        requestQueue.add(new ApiRequest<>(ApiEndpoint.UserProfile, Profile.class, null, new Response.Listener<Profile>() {
            @Override
            public void onResponse(Profile response) {
                if (response.getStatus() == Profile.ProfileState.unauthorized) {
                    openSignIn();
                } else {
                    Intent intent = new Intent(SplashScreenActivity.this, PortalActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                openSignIn();
            }
        }));
    }

    /**
     * Finishes the splash, so going back from sign-in does not return here.
     */
    private void openSignIn() {
        new HostActivityBuilder(SplashScreenActivity.this, NavigationScreen.SignIn, null, ActivityTransition.EnterFromRightExitToLeft)
                .withHiddenBackButton()
                .start();
        finish();
    }

    /**
     * Registration needs a saved chain with a nonzero code; otherwise sign-in opens. The timestamp
     * is in seconds and is signed with RequestSigner. Success stores the returned token before the
     * profile check. Failure still proceeds to the profile check with whatever token is already
     * stored.
     */
    private void registerDevice() {
        Chain chain = Chain.Companion.load();
        if (null != chain && 0 != chain.getCode()) {
            long time = new DateTime().getInMillis() / 1000L;
            RegisterDeviceRequestObject requestObject = new RegisterDeviceRequestObject(
                    chain.getCode(),
                    AppUtils.getFirebaseToken(),
                    time,
                    RequestSigner.sign(time),
                    "Employee",
                    41006,
                    Build.MODEL,
                    "Android",
                    String.valueOf(Build.VERSION.SDK_INT)
            );
            requestQueue.add(new ApiRequest<>(ApiEndpoint.RegisterDevice, RegisterDevice.class, requestObject, new Response.Listener<RegisterDevice>() {
                @Override
                public void onResponse(RegisterDevice response) {
                    AppUtils.setTokenKey(response.getToken());
                    fetchProfile();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    fetchProfile();
                }
            }));
        } else {
            openSignIn();
        }
    }

    private void clearDontShowAgain() {
        getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().remove("dontshowagain").apply();
    }

    private void openStore() {
        try {
            // The market: URI needs an app that can open it; without one,
            // ActivityNotFoundException triggers the web URL fallback.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    /**
     * The dialog is not cancelable, and its positive button only opens the store, so the splash
     * stays behind it. Because fetchConfig runs on every resume, returning from the store repeats
     * the version check.
     */
    private void showUpdateDialog() {
        CommonDialog updateAppDialog = new CommonDialog(getString(R.string.update_app_dialog_message), null, false);
        updateAppDialog.setCancelableFlag(false);
        updateAppDialog.withOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SplashScreenActivity.this.finish();
            }
        });
        updateAppDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
            }
        });
        updateAppDialog.show(this.getSupportFragmentManager(), "UpdateAppDialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Analytics.trackActivity(App.getInstance(), this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__splash_screen);

        // The queue is created here and stopped in onDestroy; it must exist before onResume calls
        // fetchConfig.
        requestQueue = RequestManager.newRequestQueue(this);
        prefs = getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE);

        checkVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchConfig();
    }

    @Override
    protected void onDestroy() {
        // The screen's own queue goes with it, and its threads end.
        requestQueue.stop();
        super.onDestroy();
    }
}
