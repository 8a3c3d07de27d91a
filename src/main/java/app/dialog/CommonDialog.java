/*
 * Shows a dialog fragment with a title, a message, an OK button and an optional Cancel button,
 * laid out from dialog_common. The constructor fixes the texts, onSaveInstanceState and onCreate
 * carry them across recreation, and onCreateView binds them to views, hiding the title when it is
 * empty. OK either dismisses through onClick or runs a caller-supplied listener. Cancel, and Back
 * when a cancel listener exists, cancel the dialog so that onCancel forwards to that listener.
 * onCreateDialog and onStart shape the window: no platform title, full width, wrap-content height
 * and a transparent background.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.galvofen.corporate.trainer.R;

/**
 * Title, message and cancel-button visibility are fixed in the constructor and kept in the saved
 * state, so the system can recreate the dialog. Listeners must be set before the view is created,
 * since onCreateView reads them; a recreated dialog has none.
 */
public final class CommonDialog extends DialogFragment implements View.OnClickListener {

    private String message;

    private String title;

    private boolean showCancelButton;

    @Nullable
    private View.OnClickListener positiveClickListener;

    @Nullable
    private DialogInterface.OnCancelListener cancelListener;

    private static final String TAG = "CommonDialog";

    @NonNull
    public Map<Integer, View> views = new LinkedHashMap();

    /**
     * The no-argument form is the one the fragment system uses when recreating; message and title
     * then start null and are refilled from the saved bundle in onCreate.
     */
    public CommonDialog() {
        this(null);
    }

    public CommonDialog(String message) {
        this(message, null, false);
    }

    public CommonDialog(String message, String title, boolean showCancelButton) {
        super();

        this.message = message;
        this.title = title;
        this.showCancelButton = showCancelButton;
    }


    /**
     * Uses cancel rather than dismiss so the framework calls onCancel, which in turn reaches
     * cancelListener; it does nothing if the dialog is already gone.
     */
    private static final void onCancelButtonClick(CommonDialog fragment, View view) {
        Dialog dialog;
        if ((dialog = fragment.getDialog()) != null) {
            dialog.cancel();
        }
    }

    // Cancels on back and consumes every key event
    private static final boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.cancel();
        }

        return true;
    }


    public void clearViews() {
        this.views.clear();
    }

    public final void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Returns this so the call can be chained after a constructor.
     */
    public final CommonDialog setCancelableFlag(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public final void setPositiveClickListener(@Nullable View.OnClickListener listener) {
        this.positiveClickListener = listener;
    }

    /**
     * Chainable form of setOnCancelListener; it also writes a log line at error level on each
     * call.
     */
    public final CommonDialog withOnCancelListener(@NonNull DialogInterface.OnCancelListener cancelListener) {
        Log.e(TAG, "Set onCancelListener");
        this.setOnCancelListener(cancelListener);

        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has a bundle here; the keys match those written in
        // onSaveInstanceState, and the values read override what the no-argument constructor left.
        if (savedInstanceState != null) {
            this.message = savedInstanceState.getString("message");
            this.title = savedInstanceState.getString("title");
            this.showCancelButton = savedInstanceState.getBoolean("showCancelButton");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", this.message);
        outState.putString("title", this.title);
        outState.putBoolean("showCancelButton", this.showCancelButton);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs for every cancel path, including the Cancel button and the Back key handler, after
        // the superclass has done its own handling.
        super.onCancel(dialog);
        DialogInterface.OnCancelListener cancel = this.cancelListener;
        if (cancel != null) {
            cancel.onCancel(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        Integer id;

        if (v == null) {
            id = null;
        } else {
            id = v.getId();
        }

        // A null view yields a null id and is ignored; only the OK button dismisses here, so once
        // positiveClickListener is set the dialog stays open unless that listener closes it.
        if (id != null && id.intValue() == R.id.btnOk) {
            this.dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();

        if (window != null) {
            // Removes the platform title bar so only the layout's tvTitle shows; requestFeature
            // has to run before the dialog gets its content, which is why it is done here rather
            // than in onStart.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        TextView titleView = view.findViewById(R.id.tvTitle);
        TextView messageView = view.findViewById(R.id.tvMessage);
        Button okButton = view.findViewById(R.id.btnOk);
        Button cancelButton = view.findViewById(R.id.btnCancel);
        // A custom listener replaces this fragment's own onClick, so the default dismiss on OK no
        // longer happens.
        if (this.positiveClickListener == null) {
            okButton.setOnClickListener(this);
        } else {
            okButton.setOnClickListener(this.positiveClickListener);
        }

        CharSequence titleText = this.title;
        boolean titleEmpty;
        if (titleText != null) {
            if (titleText.length() == 0) titleEmpty = true;
            else titleEmpty = false;
        } else {
            titleEmpty = true;
        }

        // Null and empty titles are treated alike: for example a title of "" hides tvTitle
        // entirely instead of leaving an empty line.
        if (titleEmpty) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(this.title);
        }

        if (this.showCancelButton) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(v -> onCancelButtonClick(this, v));
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        messageView.setText(this.message);
        // The key listener is attached only when a cancel listener exists; with it, Back cancels
        // the dialog and every other key is swallowed.
        if (this.cancelListener != null) {
            Dialog dialog = this.getDialog();
            if (dialog != null) {
                dialog.setOnKeyListener(
                    (dialogInterface, keyCode, event) -> onDialogKey(dialogInterface, keyCode, event)
                );
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViews();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = this.getDialog();
        Window window;
        if (dialog != null && (window = dialog.getWindow()) != null) {
            // Full screen width, with the height following the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Dialog dialog2 = this.getDialog();
        Window backgroundWindow;
        if (dialog2 != null && (backgroundWindow = dialog2.getWindow()) != null) {
            // A transparent window background leaves only the layout's own background visible.
            backgroundWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }
}
