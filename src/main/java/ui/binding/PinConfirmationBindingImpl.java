/*
 * Concrete binding that keeps the PIN confirmation views in step with a PhoneConfirmViewModel. Six
 * observable view-model fields are registered as local field ids 0–5. A change to any of them, a
 * new view model or a forced rebind sets a bit in dirtyFlags and schedules a rebind.
 * executeBindings then snapshots and clears those bits, re-reads only the values whose bits are
 * set, and writes them to the pin, timer, progress, message, hint and info views. Text typed into
 * the pin view flows back into otpCode, and the action text's click goes to the view model's
 * requestCode.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.chaos.view.PinView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import auth.ui.PhoneConfirmViewModel;

import ru.galvofen.corporate.trainer.R;

public class PinConfirmationBindingImpl extends PinConfirmationBinding {

    /**
     * Maps the one view found by id, rather than by binding tag, to its slot; tvTimerTitle lands
     * in slot 8, which the constructor passes on as counterText.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvTimerTitle, 8);
    }

    // views
    private final ScrollView scrollView;

    /**
     * The timer row (slot 4); its visibility is the opposite of timerFinished.
     */
    private final RelativeLayout timerLayout;

    /**
     * The progress bar (slot 7), VISIBLE only while loading is true.
     */
    private final ProgressBar progressView;
    // variables
    private PinClickListener pinOnClickListener;

    // two-way binding: pushes the entered code back into viewModel.otpCode
    private InverseBindingListener pinviewandroidTextAttrChanged = new InverseBindingListener() {
        // Runs on each pinView text change through the watcher installed during a full rebind. If
        // the view model or its otpCode is null, the typed text is dropped.
        @Override
        public void onChange() {

            String code = TextViewBindingAdapter.getTextString(pinView);

            PhoneConfirmViewModel viewModel = PinConfirmationBindingImpl.this.mViewModel;

            if (viewModel != null) {

                MutableLiveData<String> otpCode = viewModel.getOtpCode();

                if (otpCode != null) {

                    otpCode.setValue(code);
                }
            }
        }
    };
    /**
     * Pending-work bits: 0x1 timerText, 0x2 timerFinished, 0x4 phone, 0x8 otpCode, 0x10
     * errorMessage, 0x20 loading, 0x40 new view model, 0x80 full rebind. The initial -1 is
     * replaced with 0x80 by the constructor's forceRebind.
     */
    private long dirtyFlags = -1L;

    public PinConfirmationBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Nine slots are mapped from the inflated root and handed to the private constructor,
        // which casts each one to its view type.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));

    }

    private PinConfirmationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 6 matches the six observed fields, ids 0–5, in onFieldChange. The slot
        // order here decides which view becomes which field; for example, slot 2 is pinView and
        // slot 8 is counterText.
        super(bindingComponent, root, 6,
                (PinView) bindings[2],
                (TextView) bindings[6],
                (TextView) bindings[3],
                (TextView) bindings[5],
                (TextView) bindings[8],
                (TextView) bindings[1]);


        // Views located by binding tag have their tags cleared once mapped; counterText, found by
        // id, keeps its tag.
        this.pinView.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.timerLayout = (RelativeLayout) bindings[4];
        this.timerLayout.setTag(null);
        this.progressView = (ProgressBar) bindings[7];
        this.progressView.setTag(null);
        this.messageText.setTag(null);
        this.actionText.setTag(null);
        this.hintText.setTag(null);
        this.infoText.setTag(null);
        // The root is tagged with this binding. forceRebind then schedules the first full pass,
        // which gives every view its initial value and attaches the pin text watcher.
        setRootTag(root);
        forceRebind();
    }

    /**
     * Each change handler reacts only to fieldId 0, a change of the whole value. It marks its own
     * dirty bit and returns true so a rebind is requested; any other id returns false and changes
     * nothing.
     */
    private boolean onChangeViewModelErrorMessage(LiveData<String> viewModelErrorMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelLoading(ObservableBoolean viewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelPhone(LiveData<String> viewModelPhone, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        return true;
    }

    /**
     * Bit 0x2 re-runs only the block that sets the visibility of the timer row and the action
     * text.
     */
    private boolean onChangeViewModelTimerFinished(ObservableBoolean viewModelTimerFinished, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        return true;
    }

    private boolean onChangeViewModelOtpCode(MutableLiveData<String> viewModelOtpCode, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelTimerText(LiveData<String> viewModelTimerText, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }

    /**
     * True while any bit is set, including a queued full rebind that has not yet executed.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Routes a change to its handler by the local id the observable was registered under in
     * executeBindings; ids outside 0–5 are ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelTimerText((LiveData<String>) object, fieldId);
            case 1:
                return onChangeViewModelTimerFinished((ObservableBoolean) object, fieldId);
            case 2:
                return onChangeViewModelPhone((LiveData<String>) object, fieldId);
            case 3:
                return onChangeViewModelOtpCode((MutableLiveData<String>) object, fieldId);
            case 4:
                return onChangeViewModelErrorMessage((LiveData<String>) object, fieldId);
            case 5:
                return onChangeViewModelLoading((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    /**
     * Bit 0x40 is in every value mask of executeBindings, so a new view model, even null, re-reads
     * every field, re-registers every observer and rewires the click listener.
     */
    @Override
    public void setViewModel(PhoneConfirmViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x40L;
        }
        // Notifies property id 1, the viewModel variable, before scheduling the rebind.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        forceRebind();
    }

    /** Variable id 1 is viewModel, the id setViewModel notifies. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId != 1) {
            return false;
        }
        setViewModel((PhoneConfirmViewModel) variable);
        return true;
    }

    /**
     * Assigns 0x80 rather than ORing it in. That bit is in every mask executeBindings tests, so no
     * pending work is lost, and it alone installs the pin text watcher.
     */
    public void forceRebind() {
        synchronized (this) {
            dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the bits under the lock, so a change arriving mid-pass sets fresh bits
        // and triggers another pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        PhoneConfirmViewModel viewModel = this.mViewModel;
        String viewModelTimerTextGetValue = null;
        String infoTitleString = null;
        PinClickListener viewModelRequestCodeListener = null;
        String viewModelOtpCodeGetValue = null;
        String viewModelErrorMessageGetValue = null;
        int timerFinishedViewVISIBLEViewGONE = 0;
        int timerFinishedViewGONEViewVISIBLE = 0;
        int viewModelLoadingViewVISIBLEViewGONE = 0;

        // Each block runs only when its mask meets a pending bit: its own field bit, 0x40 or 0x80.
        // For example, if only timerFinished changed, dirtyFlags = 0x2: 0x2 & 0xc1 = 0 skips
        // timerText, 0x2 & 0xc2 = 0x2 runs the timerFinished block, and the other blocks are
        // skipped.
        if ((dirtyFlags & 0xffL) != 0) {

            if ((dirtyFlags & 0xc1L) != 0) {
                LiveData<String> viewModelTimerText = null;

                if (viewModel != null) {
                    // read viewModel.timerText
                    viewModelTimerText = viewModel.getTimerText();
                }
                // Registers the current timerText under id 0, replacing the earlier registration;
                // null, as with no view model, leaves nothing registered.
                updateLiveDataRegistration(0, viewModelTimerText);

                if (viewModelTimerText != null) {
                    // read viewModel.timerText.getValue()
                    viewModelTimerTextGetValue = viewModelTimerText.getValue();
                }
            }
            if ((dirtyFlags & 0xc2L) != 0) {
                ObservableBoolean viewModelTimerFinished = null;
                boolean viewModelTimerFinishedGet = false;

                if (viewModel != null) {
                    // read viewModel.timerFinished
                    viewModelTimerFinished = viewModel.getTimerFinished();
                }
                // Re-registers timerFinished under id 1. With no view model the flag reads false,
                // so the timer row shows and the action text hides.
                updateRegistration(1, viewModelTimerFinished);


                // The two visibilities are always opposites: once the timer has finished, the
                // timer row is GONE and the action text VISIBLE, and the reverse while it runs.
                if (viewModelTimerFinished != null) {
                    // read viewModel.timerFinished.get()
                    viewModelTimerFinishedGet = viewModelTimerFinished.get();
                }
                if ((dirtyFlags & 0xc2L) != 0) {
                    if (viewModelTimerFinishedGet) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x1000L;
                    }
                }


                // read viewModel.timerFinished.get() ? View.VISIBLE : View.GONE
                timerFinishedViewVISIBLEViewGONE = (viewModelTimerFinishedGet) ? View.VISIBLE : View.GONE;
                // read viewModel.timerFinished.get() ? View.GONE : View.VISIBLE
                timerFinishedViewGONEViewVISIBLE = (viewModelTimerFinishedGet) ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0xc4L) != 0) {
                LiveData<String> viewModelPhone = null;

                if (viewModel != null) {
                    // read viewModel.phone
                    viewModelPhone = viewModel.getPhone();
                }
                updateLiveDataRegistration(2, viewModelPhone);

                // read viewModel.phone.getValue()
                String viewModelPhoneGetValue = viewModelPhone != null ? viewModelPhone.getValue() : null;
                // Phone is registered under id 2. Its value, possibly null, is the format argument
                // of the info title string, which is rebuilt whenever phone or the view model
                // changes.
                infoTitleString = infoText.getResources()
                        .getString(R.string.phone_confirmation_confirmation_info_title, viewModelPhoneGetValue);
            }
            // One PinClickListener is created lazily, reused and pointed at the current model.
            // With no model the local listener stays null, so the action text's listener is
            // cleared.
            if ((dirtyFlags & 0xc0L) != 0 && viewModel != null) {
                // read (viewModel == null) ? null : this
                pinOnClickListener = (pinOnClickListener == null) ? new PinClickListener() : pinOnClickListener;
                viewModelRequestCodeListener = (pinOnClickListener).setViewModel(viewModel);
            }
            if ((dirtyFlags & 0xc8L) != 0) {
                LiveData<String> viewModelOtpCode = null;

                if (viewModel != null) {
                    // read viewModel.otpCode
                    viewModelOtpCode = viewModel.getOtpCode();
                }
                // otpCode, id 3, is also what the inverse listener writes, so typed text returns
                // here and is set on pinView again.
                updateLiveDataRegistration(3, viewModelOtpCode);

                if (viewModelOtpCode != null) {
                    // read viewModel.otpCode.getValue()
                    viewModelOtpCodeGetValue = viewModelOtpCode.getValue();
                }
            }
            if ((dirtyFlags & 0xd0L) != 0) {
                LiveData<String> viewModelErrorMessage = null;

                if (viewModel != null) {
                    // read viewModel.errorMessage
                    viewModelErrorMessage = viewModel.getErrorMessage();
                }
                // errorMessage, id 4; a null value leaves the message text empty.
                updateLiveDataRegistration(4, viewModelErrorMessage);


                if (viewModelErrorMessage != null) {
                    // read viewModel.errorMessage.getValue()
                    viewModelErrorMessageGetValue = viewModelErrorMessage.getValue();
                }
            }
            if ((dirtyFlags & 0xe0L) != 0) {
                ObservableBoolean viewModelLoading = null;
                boolean viewModelLoadingGet = false;

                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoading();
                }
                // loading, id 5: the progress bar is VISIBLE while it is true, and GONE when it is
                // false or there is no view model.
                updateRegistration(5, viewModelLoading);


                if (viewModelLoading != null) {
                    // read viewModel.loading.get()
                    viewModelLoadingGet = viewModelLoading.get();
                }

                if ((dirtyFlags & 0xe0L) != 0) {
                    if (viewModelLoadingGet) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }


                // read viewModel.loading.get() ? View.VISIBLE : View.GONE
                viewModelLoadingViewVISIBLEViewGONE = (viewModelLoadingGet) ? View.VISIBLE : View.GONE;
            }
        }
        // Writes come after all reads, and each uses the same mask as the block that computed its
        // value, so a view is touched only when its source was dirty.
        if ((dirtyFlags & 0xc8L) != 0) {

            TextViewBindingAdapter.setText(this.pinView, viewModelOtpCodeGetValue);

        }
        if ((dirtyFlags & 0x80L) != 0) {

            // Attached only on a full rebind (0x80), not on each value change.
            TextViewBindingAdapter.setTextWatcher(this.pinView, null, null, null, pinviewandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            this.timerLayout.setVisibility(timerFinishedViewGONEViewVISIBLE);

            this.actionText.setVisibility(timerFinishedViewVISIBLEViewGONE);

        }
        if ((dirtyFlags & 0xe0L) != 0) {

            this.progressView.setVisibility(viewModelLoadingViewVISIBLEViewGONE);

        }
        if ((dirtyFlags & 0xd0L) != 0) {

            this.messageText.setText(viewModelErrorMessageGetValue);

        }
        // Mask 0xc0 is only a new view model or a full rebind; the listener depends on nothing
        // else.
        if ((dirtyFlags & 0xc0L) != 0) {

            this.actionText.setOnClickListener(viewModelRequestCodeListener);

        }
        if ((dirtyFlags & 0xc1L) != 0) {

            TextViewBindingAdapter.setText(this.hintText, viewModelTimerTextGetValue);

        }
        if ((dirtyFlags & 0xc4L) != 0) {

            TextViewBindingAdapter.setText(this.infoText, infoTitleString);

        }
    }

    /**
     * Click adapter reused across rebinds: setViewModel stores the model and returns itself, or
     * returns null for a null model so no listener is attached.
     */
    public static class PinClickListener implements View.OnClickListener {

        private PhoneConfirmViewModel value;

        public PinClickListener setViewModel(PhoneConfirmViewModel value) {
            this.value = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Forwards the clicked view to requestCode on the model last stored; it is installed
            // only when that model was non-null.
            this.value.requestCode(view);
        }
    }
}
