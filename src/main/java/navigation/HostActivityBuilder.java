/*
 * Collects options for showing a NavigationScreen, then either swaps the screen into the current
 * HostActivity or launches a new HostActivity. The constructor builds the launch Intent at once,
 * with the screen and the transition as extras. The bundle and the back-button and action-bar
 * flags are kept in fields and applied only in start, so the with methods may be called in any
 * order before it. withFreshTask changes the Intent's flags directly.
 */
package navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import ru.galvofen.corporate.trainer.navigation.HostActivity;

public final class HostActivityBuilder {
    private final Activity activity;
    private Bundle bundle;
    private boolean hideBackButton;
    private boolean hideActionBar;
    private ActivityTransition animation;
    private final NavigationScreen fragmentType;
    private Intent intent;

    public HostActivityBuilder(Activity activity, NavigationScreen fragmentType, Bundle bundle, ActivityTransition animation) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(fragmentType, "fragmentType");
        Intrinsics.checkNotNullParameter(animation, "activityAnimation");
        this.activity = activity;
        this.fragmentType = fragmentType;
        this.bundle = bundle;
        this.animation = animation;
        // Extras put here travel with the Intent on launch. The bundle is added only later, in
        // start, so a bundle set after construction still reaches the new activity.
        this.intent = new Intent(activity, HostActivity.class);
        this.intent.putExtra("fragmentType", fragmentType);
        this.intent.putExtra("activityAnimation", animation);
    }

    public HostActivityBuilder(Activity activity, NavigationScreen navigationScreen, Bundle bundle, ActivityTransition animation, int mask, DefaultConstructorMarker marker) {
        // Bit value 4 of mask forces a null bundle. Bit value 8 makes the animation
        // SlideInFromBottom.
        this(activity, navigationScreen, (mask & 4) != 0 ? null : bundle, (mask & 8) != 0 ? ActivityTransition.SlideInFromBottom : animation);
    }

    /**
     * What Kotlin callers get with the defaults: no bundle and SlideInFromBottom.
     */
    public HostActivityBuilder(Activity activity, NavigationScreen fragmentType) {
        this(activity, fragmentType, null, ActivityTransition.SlideInFromBottom);
    }

    public final HostActivityBuilder withBundle(Bundle bundle) {
        setBundle(bundle);
        return this;
    }

    public final HostActivityBuilder withHiddenBackButton() {
        this.hideBackButton = true;
        return this;
    }

    public final void start() {
        // Inside a HostActivity the screen is swapped in place with a fixed right-to-left slide.
        // On this path the chosen ActivityTransition and the Intent, including any withFreshTask
        // flags, are not used.
        if (activity instanceof HostActivity) {
            Log.e("HostActivityBuilder", "Host activity is running");
            ((HostActivity) this.activity).showFragment(this.fragmentType, this.bundle, HorizontalTransition.EnterFromRightExitToLeft);
            if (hideBackButton) {
                ((HostActivity) this.activity).disableBackButton();
            }
            if (hideActionBar) {
                ((HostActivity) this.activity).hideActionBar();
                return;
            }
            return;
        }
        Log.e("HostActivityBuilder", "Starting Host activity");
        // The bundle is read at this point, so the last value passed to withBundle or setBundle is
        // the one sent.
        this.intent.putExtra("bundle", this.bundle);
        // The boolean extras are added only when their flag is true, so otherwise the key is
        // absent rather than false.
        if (hideBackButton) {
            intent.putExtra("hideBackButton", true);
        }
        if (hideActionBar) {
            intent.putExtra("hideActionBar", true);
        }
        this.activity.startActivity(this.intent);
        // Called right after startActivity, so the chosen transition's forward enter and exit
        // animations replace the default. The pop pair is not applied here.
        this.activity.overridePendingTransition(this.animation.getEnterAnim(), this.animation.getExitAnim());
    }

    public final HostActivityBuilder withFreshTask() {
        // setFlags replaces any flags already on the Intent. Together these flags start
        // HostActivity as the root of a new task and clear the existing task.
        this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return this;
    }

    public final void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
