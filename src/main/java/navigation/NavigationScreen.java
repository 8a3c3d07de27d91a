package navigation;

import androidx.core.util.Supplier;
import androidx.fragment.app.Fragment;

import auth.ui.PhoneConfirmationFragment;

import signin.SignInFragment;

import ru.galvofen.corporate.trainer.R;

public enum NavigationScreen {
    /**
     * getFragment creates a new fragment on every call, so each showing of a screen has its own.
     */
    SignIn(SignInFragment::new, R.string.sign_in_navigation_bar_title),
    PhoneConfirmation(PhoneConfirmationFragment::new, R.string.phone_confirmation_navigation_bar_title);

    private final Supplier<Fragment> fragment;
    private final int titleRes;

    NavigationScreen(Supplier<Fragment> fragment, int titleRes) {
        this.fragment = fragment;
        this.titleRes = titleRes;
    }

    public final Fragment getFragment() {
        return this.fragment.get();
    }

    public final int getTitleRes() {
        return this.titleRes;
    }
}
