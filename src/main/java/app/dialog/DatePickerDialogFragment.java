/*
 * Wraps a platform date picker dialog in a fragment and converts between the app's DateTime, which
 * counts months from 1, and the picker's zero-based months. The setters must be called before the
 * dialog is created, since onCreateDialog reads them once. The chosen date reaches the caller
 * through onDateSet and DateSelectedListener unless the dialog was cancelled. A date-changed
 * listener, if set, is told of a change and then closes the dialog.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import utils.datetime.DateTime;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private DateSelectedListener dateSelectedListener;
    private DatePicker.OnDateChangedListener dateChangedListener;
    private boolean cancelled;
    private DateTime selectedDate;
    private DateTime maxDate;
    private DateTime minDate;
    private String buttonText = "OK";
    private String title;

    public void setMaxDate(DateTime value) {
        maxDate = value;
    }

    public void setMinDate(DateTime value) {
        minDate = value;
    }

    public void setOnDateChangedListener(DatePicker.OnDateChangedListener listener) {
        dateChangedListener = listener;
    }

    public void setOnDateSelectedListener(DateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setButtonText(String value) {
        buttonText = value;
    }

    public void setSelectedDate(DateTime value) {
        selectedDate = value;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The start date is chosen in this order: today, then a saved "date" value, then
        // selectedDate, each later one overriding the earlier.
        DateTime date = DateTime.today();

        if (savedInstanceState != null) {
            date = new DateTime(savedInstanceState.getLong("date"));
        }

        if (selectedDate != null) {
            date = selectedDate;
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getActivity(), this,
                date.year(),
                date.month() - 1,
                date.day()) {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                super.onDateChanged(view, year, month, day);

                if (dateChangedListener != null) {
                    dateChangedListener.onDateChanged(view, year, month, day);
                    // With a change listener set, the first change in the picker closes the dialog
                    // right away.
                    dismiss();
                }
            }
        };

        // Replaces the positive button text; the dialog itself stays the click handler, so the
        // platform date-set callback still fires.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, datePickerDialog);
        if (title != null) {
            datePickerDialog.setTitle(title);
        }
        if (maxDate != null) {
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getInMillis());
        }

        if (minDate != null) {
            datePickerDialog.getDatePicker().setMinDate(minDate.getInMillis());
        }

        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);

        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Marks the fragment so any later onDateSet call is ignored.
                cancelled = true;
            }
        });
        return datePickerDialog;
    }

    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (cancelled) return;
        if (dateSelectedListener == null) return;
        // Adds 1 back to the zero-based month, so 2 from the picker becomes March.
        dateSelectedListener.onDateSelected(new DateTime(year, month + 1, day));
        cancelled = false;
    }

    // Listener Interface
    public interface DateSelectedListener {

        void onDateSelected(DateTime datetime);
    }
}
