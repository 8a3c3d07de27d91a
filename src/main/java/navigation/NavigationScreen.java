package navigation;

import androidx.fragment.app.Fragment;

import auth.ui.PhoneConfirmationFragment;

import signin.SignInFragment;

import ru.galvofen.corporate.trainer.R;

public enum NavigationScreen {
    /**
     * Each fragment is created once when the enum is initialised. getFragment returns that same
     * instance on every call.
     */
    SignIn(new SignInFragment(), R.string.sign_in_navigation_bar_title),
    PhoneConfirmation(new PhoneConfirmationFragment(), R.string.phone_confirmation_navigation_bar_title);

    private final Fragment fragment;
    private final int titleRes;

    NavigationScreen(Fragment fragment, int titleRes) {
        this.fragment = fragment;
        this.titleRes = titleRes;
    }

    public final Fragment getFragment() {
        return this.fragment;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }
}
