package ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import signin.SignInViewModel;

/**
 * Holds the views of the sign-in confirmation form as public final fields. They are set once in
 * the constructor.
 */
public abstract class ConfirmationFormBinding extends ViewDataBinding {

    public final LinearLayout buttonContainer;

    public final CheckBox agreeCheckBox;

    public final EditText codeEditText;

    public final View divider;

    public final TextView errorText;

    public final TextView footerText;

    public final TextView hintText;

    protected SignInViewModel mViewModel;

    public final Button submitButton;

    public final TextView subtitleText;

    public final TextView titleText;

    /**
     * The parameter order differs from the field order. Subclasses must pass views in this order,
     * from submitButton first to footerText last.
     */
    protected ConfirmationFormBinding(Object _bindingComponent, View _root, int _localFieldCount, Button submitButton2, CheckBox agreeCheckBox2, EditText codeEditText2, View divider2, LinearLayout buttonContainer2, TextView titleText2, TextView subtitleText2, TextView hintText2, TextView errorText2, TextView footerText2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton2;
        this.agreeCheckBox = agreeCheckBox2;
        this.codeEditText = codeEditText2;
        this.divider = divider2;
        this.buttonContainer = buttonContainer2;
        this.titleText = titleText2;
        this.subtitleText = subtitleText2;
        this.hintText = hintText2;
        this.errorText = errorText2;
        this.footerText = footerText2;
    }

    public SignInViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Subclasses store the model and schedule a rebind.
     */
    public abstract void setViewModel(SignInViewModel signInViewModel);
}
