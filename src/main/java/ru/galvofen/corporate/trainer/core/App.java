/*
 * Application subclass that sets up process-wide state when the app starts. onCreate first
 * publishes the instance and the application context in static fields, then creates a shared
 * Volley queue, registers itself for activity lifecycle callbacks, creates the notification
 * channel and runs AppInitializer. The statics are assigned first so that code run later in
 * startup can read App.appContext. Of the lifecycle callbacks, only resume and pause do work: they
 * track the last resumed activity and count resumes and pauses. The class also provides a fade
 * helper.
 */
package ru.galvofen.corporate.trainer.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.android.volley.RequestQueue;

import network.RequestManager;

import startup.AppInitializer;

public class App extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Both instance and appContext are null until onCreate runs.
     */
    public static App instance;
    public static Context appContext;
    /**
     * Passed as the channel ID on API 26 and later; notifications posted there must name this ID.
     */
    public static String channelId = "World Class Channel";
    public static RequestQueue requestQueue;
    /**
     * Set on each resume and never cleared on pause or destroy, so it can still refer to an
     * activity that has finished.
     */
    private Activity currentActivity;
    /**
     * Only ever incremented, once per resume and once per pause.
     */
    private int resumeCount;
    private int pauseCount;

    public static App getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }



    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void animateVisibility(final View view, final boolean visible) {

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set before the fade and again when it ends. With visible true, the view
        // fades in to alpha 1 while shown. With false, it is GONE from the start.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.animate().setDuration(shortAnimTime).alpha(
                visible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }


    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Уведомления FitCo";
            String description = "Уведомления FitCo";
            // On API 26 and later, the system keeps a channel's importance and light settings as
            // first created, so changing them here does not affect existing installs.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // getSystemService(Class) needs API 23, which the O check already guarantees.
            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void initOptional() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the queue and AppInitializer so that code they run can use the statics.
        appContext = getApplicationContext();
        instance = this;
        requestQueue = RequestManager.newRequestQueue(this);
        // Registered before any activity starts, so the first resume is counted.
        registerActivityLifecycleCallbacks(this);

        createNotificationChannel();
        AppInitializer.init(this);

        initOptional();

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumeCount ++;
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pauseCount ++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {

    }
}
