/*
 * Holds the two horizontal slide transitions, with the same four animation resources as the
 * ActivityTransition constants of the same names: enter and exit for going forward, popEnter and
 * popExit for going back.
 */
package navigation;

import ru.galvofen.corporate.trainer.R;

public enum HorizontalTransition {
    EnterFromLeftExitToRight(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left),
    /**
     * Mirrors the first constant: its forward pair is the first constant's pop pair, and its pop
     * pair is the first constant's forward pair.
     */
    EnterFromRightExitToLeft(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

    private final int enterAnim;
    private final int exitAnim;
    private final int popEnterAnim;
    private final int popExitAnim;

    HorizontalTransition(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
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
