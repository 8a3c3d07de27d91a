/*
 * Base data binding for the PIN confirmation screen. It exposes the pin entry view and five text
 * views as final fields, and keeps a PhoneConfirmViewModel slot that a concrete subclass fills
 * through setViewModel and reads while binding.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.chaos.view.PinView;

import auth.ui.PhoneConfirmViewModel;

public abstract class PinConfirmationBinding extends ViewDataBinding {

    /**
     * Filled by the subclass's setViewModel; null until then.
     */
    protected PhoneConfirmViewModel mViewModel;

    public final TextView actionText;

    public final TextView counterText;

    public final TextView hintText;

    public final TextView infoText;

    public final TextView messageText;

    public final PinView pinView;

    /**
     * Views arrive in this order: pin view, message, action, hint, counter, info. That differs
     * from the field order, so a subclass must pass them in this order.
     */
    protected PinConfirmationBinding(Object _bindingComponent, View _root, int _localFieldCount, PinView pinView, TextView messageText, TextView actionText, TextView hintText, TextView counterText, TextView infoText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionText = actionText;
        this.counterText = counterText;
        this.hintText = hintText;
        this.infoText = infoText;
        this.messageText = messageText;
        this.pinView = pinView;
    }

    public abstract void setViewModel(PhoneConfirmViewModel phoneConfirmViewModel);
}
