package utils.singledateandtimepicker;

import java.util.Date;

/**
 * Stand-in for the date-and-time wheel of florent37's SingleDateAndTimePicker
 * (com.github.florent37:singledateandtimepicker), which no registry here serves. Only what the app
 * uses: the date the picker opens at. pickers.DateTimePickerDialog shows the platform date and
 * time dialogs in its place.
 */
public class SingleDateAndTimePicker {
    private Date date = new Date();

    public void setDefaultDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
