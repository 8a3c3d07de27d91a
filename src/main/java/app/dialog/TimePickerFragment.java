/*
 * The fragment is the TimePickerDialog's own callback and forwards the platform's onTimeSet to its
 * listener, dropping the TimePicker view. The listener must be set before the user confirms a
 * time.
 */
package app.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Time dialog that opens at the current time and reports the chosen hour and minute.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private OnTimeSetListener onTimeSetListener;

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        onTimeSetListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // Only the display switches between 12-hour and 24-hour mode, following the device
        // setting. The hour passed in and reported back is always HOUR_OF_DAY, 0 to 23.
        return new TimePickerDialog(getActivity(), this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        onTimeSetListener.onTimeSet(hourOfDay, minute);
    }

    // Listener Interface
    public interface OnTimeSetListener {

        void onTimeSet(int hourOfDay, int minute);
    }
}
