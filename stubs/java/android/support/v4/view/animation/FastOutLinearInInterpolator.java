package android.support.v4.view.animation;

/**
 * Stand-in for the support library's FastOutLinearInInterpolator (com.android.support), which
 * com.github.alamkanak:android-week-view:1.2.6 links by its old name; Jetifier would rename it to
 * androidx.interpolator.view.animation.FastOutLinearInInterpolator, which this class is.
 */
public class FastOutLinearInInterpolator extends androidx.interpolator.view.animation.FastOutLinearInInterpolator {
}
