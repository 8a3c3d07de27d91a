/*
 * Base data binding for a confirmation form layout. It exposes the form's views as final fields
 * for direct access and holds a SignInViewModel that a concrete subclass assigns through
 * setViewModel. getViewModel returns whatever was last assigned.
 */
package ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import signin.SignInViewModel;

public abstract class ConfirmationFormBinding extends ViewDataBinding {

    public final LinearLayout buttonContainer;

    public final CheckBox agreeCheckBox;

    public final EditText codeEditText;

    public final View divider;

    public final TextView errorText;

    public final TextView footerText;

    public final TextView hintText;

    /**
     * Written by a subclass's setViewModel and null until then; getViewModel returns it as is,
     * null included.
     */
    protected SignInViewModel mViewModel;

    public final Button submitButton;

    public final TextView subtitleText;

    public final TextView titleText;

    /**
     * The subclass passes the views after mapping the layout, in this parameter order rather than
     * the field order (button first, footer last); each one is stored under its matching name.
     */
    protected ConfirmationFormBinding(Object _bindingComponent, View _root, int _localFieldCount, Button submitButton, CheckBox agreeCheckBox, EditText codeEditText, View divider, LinearLayout buttonContainer, TextView titleText, TextView subtitleText, TextView hintText, TextView errorText, TextView footerText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
        this.agreeCheckBox = agreeCheckBox;
        this.codeEditText = codeEditText;
        this.divider = divider;
        this.buttonContainer = buttonContainer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.hintText = hintText;
        this.errorText = errorText;
        this.footerText = footerText;
    }

    public SignInViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(SignInViewModel signInViewModel);
}
