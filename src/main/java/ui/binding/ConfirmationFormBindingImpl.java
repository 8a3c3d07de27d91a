/*
 * Keeps the views of a sign-in form in step with a SignInViewModel. Setters and observer callbacks
 * only set bits in dirtyFlags under the object lock and ask for a rebind. executeBindings later
 * takes a snapshot of those bits and updates just the matching views. While doing so it
 * re-registers the view model's LiveData and ObservableBoolean fields in slots 0 to 7, so that
 * their changes come back through onFieldChange. Text typed into the phone field flows the other
 * way, through the inverse listener into the view model.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;

import signin.SignInViewModel;

/**
 * Binds layout fragment_sign_in to SignInViewModel: chain name and country code (tap: chain picker,
 * country code popup), the phone two-way, terms, submit (enabled, click), progress and resend timer.
 */
public class ConfirmationFormBindingImpl extends ConfirmationFormBinding {

    /**
     * Maps the ids of views that have no binding expression to their slots (9 to 11) in the
     * bindings array. mapBindings finds the bound views by their layout tags instead, which is why
     * the constructor clears those tags afterwards.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.divider, 9);
        sViewsWithIds.put(R.id.hintText, 10);
        sViewsWithIds.put(R.id.buttonContainer, 11);
    }

    private final View rootView;

    /**
     * Slot 7. Its visibility follows the loading flag.
     */
    private final ProgressBar progressView;

    // two-way binding: pushes the typed phone back into viewModel.phone
    private final InverseBindingListener codeEditTextTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // The field is read once into a local, so a setViewModel running between the null
            // check and the call cannot cause a null dereference.
            SignInViewModel viewModel = mViewModel;
            if (viewModel != null) {
                // Writing to phone triggers onFieldChange for slot 2 and rebinds the EditText.
                // TextViewBindingAdapter.setText skips text that has not changed, so the echo does
                // not reset the text or loop.
                viewModel.getPhone().setValue(TextViewBindingAdapter.getTextString(codeEditText));
            }
        }
    };

    /**
     * Bits 0x1 to 0x80 are local fields 0 to 7: selectedChain, countryCode, phone, termsAccepted,
     * submitEnabled, loading, timerText and resendTimerActive. 0x100 means a new view model, 0x200
     * a full rebind.
     */
    private long dirtyFlags = -1L;

    public ConfirmationFormBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 12 is the number of binding slots, 0 to 11. mapBindings fills the array from the layout
        // tags and sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }

    private ConfirmationFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the number of observed local fields. It matches dirty bits 0x1 to 0x80 and the 0 to
        // 7 range checked in onFieldChange. Each array index here is the slot of that view; for
        // example, slot 6 is the submit button.
        super(bindingComponent, root, 8,
                (Button) bindings[6],
                (CheckBox) bindings[5],
                (EditText) bindings[3],
                (View) bindings[9],
                (LinearLayout) bindings[11],
                (TextView) bindings[1],
                (TextView) bindings[2],
                (TextView) bindings[10],
                (TextView) bindings[4],
                (TextView) bindings[8]);
        this.rootView = (View) bindings[0];
        this.rootView.setTag(null);
        this.progressView = (ProgressBar) bindings[7];
        this.progressView.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.codeEditText.setTag(null);
        this.errorText.setTag(null);
        this.agreeCheckBox.setTag(null);
        this.submitButton.setTag(null);
        this.footerText.setTag(null);
        // setRootTag stores this binding on the root view so it can be looked up from the view
        // later. invalidateAll then schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is a plain assignment rather than an OR, because 0x200 alone already makes
            // executeBindings re-read every field and attach the text watcher.
            dirtyFlags = 0x200L;
        }
        // This schedules executeBindings to run later rather than running it inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, even 0x100 on its own, means executeBindings still has work to do.
            return dirtyFlags != 0;
        }
    }

    /** Variable id 1 is viewModel. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the caller that this layout declares no such variable.
        if (variableId != 1) {
            return false;
        }
        setViewModel((SignInViewModel) variable);
        return true;
    }

    @Override
    public void setViewModel(SignInViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // The OR keeps any field bits already pending. 0x100 makes the next pass re-read every
            // field from the new model and re-attach the click listeners to it.
            dirtyFlags |= 0x100L;
        }
        // Notifies callbacks that watch this binding's viewModel property, whose id is 1.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a whole-value change (fieldId 0) to one of local fields 0 to 7 marks anything.
        // Other ids return false, meaning no rebind is needed.
        if (fieldId != 0 || localFieldId < 0 || localFieldId > 7) {
            return false;
        }
        synchronized (this) {
            // For example, localFieldId 5 (loading) sets 0x20, so the next pass only updates the
            // progress bar's visibility.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The snapshot is taken and cleared under the lock, so a change that arrives during
        // binding sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The view model is captured once, so every block and lambda below works with the same
        // model even if setViewModel runs concurrently.
        final SignInViewModel viewModel = this.mViewModel;
        // a new view model (0x100) or a full rebind (0x200) re-reads every field
        long all = 0x300L;

        // Each block runs when its own bit or either of the 0x300 bits is set. For example, flags
        // of 0x4 run only the phone block.
        if ((dirtyFlags & (all | 0x1L)) != 0) {
            LiveData<Chain> selectedChain = viewModel == null ? null : viewModel.getSelectedChain();
            // This observes the new LiveData in slot 0 and drops the previously registered one.
            // With a null argument it only unregisters.
            updateLiveDataRegistration(0, selectedChain);
            Chain chain = selectedChain == null ? null : selectedChain.getValue();
            // A missing view model, a missing LiveData or a chain that is not set yet all clear
            // the title.
            TextViewBindingAdapter.setText(this.titleText, chain == null ? null : chain.getName());
        }
        if ((dirtyFlags & (all | 0x2L)) != 0) {
            LiveData<String> countryCode = viewModel == null ? null : viewModel.getCountryCode();
            updateLiveDataRegistration(1, countryCode);
            TextViewBindingAdapter.setText(this.subtitleText, countryCode == null ? null : countryCode.getValue());
        }
        if ((dirtyFlags & (all | 0x4L)) != 0) {
            MutableLiveData<String> phone = viewModel == null ? null : viewModel.getPhone();
            updateLiveDataRegistration(2, phone);
            // setText skips an unchanged value, so echoing back the text the user just typed
            // leaves the cursor where it is.
            TextViewBindingAdapter.setText(this.codeEditText, phone == null ? null : phone.getValue());
        }
        if ((dirtyFlags & (all | 0x8L)) != 0) {
            ObservableBoolean termsAccepted = viewModel == null ? null : viewModel.getTermsAccepted();
            // ObservableBoolean uses updateRegistration, a property-callback registration, unlike
            // the LiveData slots.
            updateRegistration(3, termsAccepted);
            // A missing view model or field counts as false here and in the three boolean blocks
            // below. The box stays unchecked, the button disabled and both the progress bar and
            // the footer hidden.
            this.agreeCheckBox.setChecked(termsAccepted != null && termsAccepted.get());
        }
        if ((dirtyFlags & (all | 0x10L)) != 0) {
            ObservableBoolean submitEnabled = viewModel == null ? null : viewModel.getSubmitEnabled();
            updateRegistration(4, submitEnabled);
            this.submitButton.setEnabled(submitEnabled != null && submitEnabled.get());
        }
        if ((dirtyFlags & (all | 0x20L)) != 0) {
            ObservableBoolean loading = viewModel == null ? null : viewModel.getLoading();
            updateRegistration(5, loading);
            // GONE also frees the bar's layout space while nothing is loading.
            this.progressView.setVisibility(loading != null && loading.get() ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & (all | 0x40L)) != 0) {
            LiveData<String> timerText = viewModel == null ? null : viewModel.getTimerText();
            updateLiveDataRegistration(6, timerText);
            TextViewBindingAdapter.setText(this.footerText, timerText == null ? null : timerText.getValue());
        }
        if ((dirtyFlags & (all | 0x80L)) != 0) {
            ObservableBoolean resendTimerActive = viewModel == null ? null : viewModel.getResendTimerActive();
            updateRegistration(7, resendTimerActive);
            // footerText takes its text from bit 0x40 and its visibility from bit 0x80, so either
            // one can change without redoing the other.
            this.footerText.setVisibility(resendTimerActive != null && resendTimerActive.get() ? View.VISIBLE : View.GONE);
        }
        // Listeners are replaced only for a new model or a full rebind, never for a single field
        // change.
        if ((dirtyFlags & all) != 0) {
            // Listeners go to the current view model; without one the views take no input.
            this.titleText.setOnClickListener(viewModel == null ? null : view -> viewModel.onCloseClick(view));
            this.subtitleText.setOnClickListener(viewModel == null ? null : view -> viewModel.requestCountryCodes(view));
            this.submitButton.setOnClickListener(viewModel == null ? null : view -> viewModel.onSignInClick(view));
            // Each lambda captures the local viewModel, so a later setViewModel takes effect only
            // once the next executeBindings replaces these listeners.
            this.agreeCheckBox.setOnCheckedChangeListener(viewModel == null ? null : (button, checked) -> viewModel.onTermsChanged(button, checked));
        }
        if ((dirtyFlags & 0x200L) != 0) {
            // The watcher is attached only on a full rebind. It reads mViewModel on each change,
            // so a new view model needs no re-attachment.
            TextViewBindingAdapter.setTextWatcher(this.codeEditText, null, null, null, codeEditTextTextAttrChanged);
        }
    }
}
