package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Stand-in for the support library's GestureDetectorCompat (com.android.support), which
 * com.github.alamkanak:android-week-view:1.2.6 links by its old name. An androidx app gets that
 * name rewritten to androidx.core.view.GestureDetectorCompat by Jetifier; this class does the same
 * by forwarding the members the week view calls.
 */
public final class GestureDetectorCompat {
    private final androidx.core.view.GestureDetectorCompat detector;

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        detector = new androidx.core.view.GestureDetectorCompat(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
