/*
 * Pairs each activity transition with four animation resources: enter and exit for moving forward,
 * popEnter and popExit for going back. In the two horizontal constants the pop pair mirrors the
 * forward pair. For example, EnterFromLeftExitToRight moves forward with enter_from_left and
 * exit_to_right, and goes back with enter_from_right and exit_to_left.
 */
package navigation;

import ru.galvofen.corporate.trainer.R;

public enum ActivityTransition {
    EnterFromLeftExitToRight(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left),
    EnterFromRightExitToLeft(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right),
    /**
     * SlideOutFromTop's forward pair is SlideInFromBottom's pop pair with enter and exit swapped.
     * Its pop pair is SlideInFromBottom's forward pair, swapped the same way.
     */
    SlideInFromBottom(R.anim.slide_in_from_bottom, R.anim.scale_out, R.anim.scale_in, R.anim.slide_out_from_top),
    SlideOutFromTop(R.anim.slide_out_from_top, R.anim.scale_in, R.anim.scale_out, R.anim.slide_in_from_bottom);

    private final int enterAnim;
    private final int exitAnim;
    private final int popEnterAnim;
    private final int popExitAnim;

    ActivityTransition(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.popEnterAnim = popEnterAnim;
        this.popExitAnim = popExitAnim;
    }

    public final int getEnterAnim() {
        return this.enterAnim;
    }

    public final int getExitAnim() {
        return this.exitAnim;
    }

    public final int getPopEnterAnim() {
        return this.popEnterAnim;
    }

    public final int getPopExitAnim() {
        return this.popExitAnim;
    }
}
