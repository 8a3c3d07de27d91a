/*
 * The ratings are shown as an AlertDialog item list. Tapping an item reports it and dismisses the
 * dialog, and Cancel closes it without reporting.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import listeners.RatingListener;

import ru.galvofen.corporate.trainer.R;

/**
 * Offers the ratings 1 to 5; a tap reports the chosen one as text and closes the dialog.
 */
public class RatingDialog extends DialogFragment {
    /**
     * The tapped row's index, 0 to 4, selects the text "1" to "5": the third row reports "3".
     */
    private static final String[] RATINGS = {"1", "2", "3", "4", "5"};
    private RatingListener listener;

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_training)
                .setItems(RATINGS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener must be set before a tap, and the rating reaches it as a
                        // string, not a number.
                        listener.onRatingSelected(RATINGS[which]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
