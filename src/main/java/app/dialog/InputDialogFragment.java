/*
 * The title and value setters must be called before the dialog is created, because onCreateDialog
 * reads them only then. OK passes the field's raw text to the listener, unparsed and possibly
 * empty. Cancel only closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import listeners.InputListener;

/**
 * Asks for a whole number: a title, a field pre-filled with the given value, OK and Cancel. OK
 * hands the text to the listener.
 */
public class InputDialogFragment extends DialogFragment {
    private String title;
    private String value;
    private InputListener inputListener;

    public void setTitle(String value) {
        title = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        // A numeric keyboard limits entry to digits, and select-all-on-focus lets typing replace
        // the prefilled value at once.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(value);
        input.setSelectAllOnFocus(true);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // setInputListener must have been called before OK is pressed, since the
                        // listener is used without a check.
                        inputListener.onInput(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
