/*
 * Counts launches in private preferences and offers a rating dialog after enough use.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;

import app.dialog.RateAppDialog;

import ru.galvofen.corporate.trainer.activities.PortalActivity;

public class AppRater {

    public static void maybeShowRateDialog(Context mContext) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once dontshowagain is true, the method returns without counting the launch.
        if (sharedPref.getBoolean("dontshowagain", false)) {
            return;
        } else {
            SharedPreferences.Editor edit = sharedPref.edit();
            // Every call that gets past the flag adds one launch and records the first-launch time
            // once.
            long launch_count = sharedPref.getLong("launch_count", 0) + 1;
            edit.putLong("launch_count", launch_count);
            Long date_firstLaunch = sharedPref.getLong("date_firstlaunch", 0);
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                edit.putLong("date_firstlaunch", date_firstLaunch);
            }
            // 172800000 ms = two days since the first launch
            if (launch_count >= 3 && System.currentTimeMillis() >= date_firstLaunch + 172800000L) {
                showRateDialog(mContext);
            }
            edit.apply();
        }

    }

    private static void showRateDialog(Context mContext) {
        // The context must be a PortalActivity, or the cast throws ClassCastException.
        new RateAppDialog().show(((PortalActivity) mContext).getSupportFragmentManager(), "app_rate_dialog");
    }
}
