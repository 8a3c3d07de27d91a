package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's ViewCompat (com.android.support), which
 * com.github.alamkanak:android-week-view:1.2.6 links by its old name; Jetifier would rename it to
 * androidx.core.view.ViewCompat. Only the member the week view calls, forwarded there.
 */
public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(view);
    }
}
