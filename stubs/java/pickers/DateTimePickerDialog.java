/*
 * Shows the platform date dialog and then the time dialog in place of the library's single picker
 * dialog, seeded from the date the display listener leaves on the picker.
 */
package pickers;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import utils.singledateandtimepicker.SingleDateAndTimePicker;

/**
 * Stand-in for florent37's SingleDateAndTimePickerDialog (com.github.florent37:singledateandtimepicker),
 * which no registry here serves. Only the members the app calls. display() asks the display
 * listener for the date to open at, then shows the platform date dialog (skipped when
 * displayDate(false)) and the time dialog, and hands the chosen moment (seconds cleared) to the
 * listener. The looks (compact mode, colours, locale format, "today" text, year wheel) are
 * accepted and not drawn.
 */
public class DateTimePickerDialog {

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    public interface DateListener {
        void onDateSelected(Date date);
    }

    public static class Builder {
        private final Context context;
        private DisplayListener displayListener;
        private DateListener listener;
        private boolean displayDate = true;
        private String title;
        private Locale locale = Locale.getDefault();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * These styling setters only return the builder here, whereas the library's builder
         * applies compact mode, locale format, today text, colours and the year wheel to the
         * picker it draws.
         */
        public Builder compactMode() {
            return this;
        }

        public Builder locale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public Builder useLocaleFormat() {
            return this;
        }

        public Builder todayText(String todayText) {
            return this;
        }

        public Builder accentColor(int color) {
            return this;
        }

        public Builder primaryColor(int color) {
            return this;
        }

        public Builder textColor(int color) {
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public Builder displayDate(boolean displayDate) {
            this.displayDate = displayDate;
            return this;
        }

        public Builder displayYears(boolean displayYears) {
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(DateListener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            SingleDateAndTimePicker picker = new SingleDateAndTimePicker();
            if (displayListener != null) {
                displayListener.onDisplayed(picker);
            }
            final Calendar calendar = Calendar.getInstance(locale);
            calendar.setTime(picker.getDate());
            if (!displayDate) {
                showTime(calendar);
                return;
            }
            DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    calendar.set(year, month, day);
                    showTime(calendar);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dateDialog.setTitle(title);
            dateDialog.show();
        }

        private void showTime(final Calendar calendar) {
            TimePickerDialog timeDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    if (listener != null) {
                        listener.onDateSelected(calendar.getTime());
                    }
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
            timeDialog.setTitle(title);
            timeDialog.show();
        }
    }
}
