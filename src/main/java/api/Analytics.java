/*
 * Lazily builds one shared analytics tracker and sends a screen-view hit for an activity or
 * fragment, using its fully qualified class name as the screen name. Both tracking methods go
 * through getTracker, so the first call of either creates the tracker.
 */
package api;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.galvofen.corporate.trainer.core.App;

public class Analytics {

    /**
     * Cached after the first getTracker call; the application passed to later calls is ignored.
     */
    private static Tracker mTracker = null;

    /**
     * Synchronized so that concurrent first calls create a single tracker rather than racing to
     * assign mTracker.
     */
    synchronized static public Tracker getTracker(App application) {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
            mTracker = analytics.newTracker("UA-00000000-0");
            mTracker.enableAutoActivityTracking(true);
        }
        return mTracker;
    }

    public static void trackActivity(App application, Activity activity) {
        Tracker tracker = getTracker(application);
        tracker.setScreenName(activity.getClass().getName());
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void trackFragment(App application, Fragment fragment) {
        Tracker tracker = getTracker(application);
        tracker.setScreenName(fragment.getClass().getName());
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
