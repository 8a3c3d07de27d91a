package utils.datetime;

import com.google.gson.annotations.JsonAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time in the default time zone, kept in a Calendar. Months are 1-based.
 * addDay, addMonth and addMinute return a new value; hour(int), minute(int) and fromDate(Date)
 * change this value and return it. Every Gson instance reads and writes it through
 * DateTimeGsonAdapter ("yyyy-MM-dd'T'HH:mm:ss").
 */
@JsonAdapter(DateTimeGsonAdapter.class)
public class DateTime implements Comparable<DateTime> {

    /**
     * Formats that DateTime(String) reads, tried in this order.
     */
    private static final String[] PARSE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private final Calendar calendar;

    /**
     * Now.
     */
    public DateTime() {
        calendar = Calendar.getInstance();
    }

    public DateTime(long millis) {
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
    }

    /**
     * Midnight of the given day; month is 1-based. Out-of-range values roll over, so day 0 is the
     * last day of the previous month and day 32 of January is the 1st of February.
     */
    public DateTime(int year, int month, int day) {
        calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" or "yyyy-MM-dd" (anything after the matched part is ignored).
     */
    public DateTime(String value) {
        calendar = Calendar.getInstance();
        for (String pattern : PARSE_PATTERNS) {
            try {
                calendar.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(value));
                return;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("Unparseable date: \"" + value + "\"");
    }

    public DateTime(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
    }

    public static DateTime now() {
        return new DateTime();
    }

    /**
     * Midnight of the current day.
     */
    public static DateTime today() {
        return new DateTime().date();
    }

    /**
     * The span from b to a (a - b), counted in wall-clock time, so that a daylight-saving change
     * between two midnights does not make a day shorter or longer.
     */
    public static TimeSpan diff(DateTime a, DateTime b) {
        return new TimeSpan(a.localMillis() - b.localMillis());
    }

    private long localMillis() {
        return calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
    }

    public int year() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 1 for January.
     */
    public int month() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int day() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int hour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Sets the hour of day (0-23) in place.
     */
    public DateTime hour(int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return this;
    }

    /**
     * Sets the minute (0-59) in place.
     */
    public DateTime minute(int minute) {
        calendar.set(Calendar.MINUTE, minute);
        return this;
    }

    /**
     * Two-digit hour of day, e.g. "09".
     */
    public String hourStr() {
        return twoDigits(hour());
    }

    /**
     * Two-digit minute, e.g. "05".
     */
    public String minuteStr() {
        return twoDigits(calendar.get(Calendar.MINUTE));
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public long getInMillis() {
        return calendar.getTimeInMillis();
    }

    public Date toDate() {
        return calendar.getTime();
    }

    /**
     * Sets this value to the given date in place.
     */
    public DateTime fromDate(Date date) {
        calendar.setTime(date);
        return this;
    }

    public boolean isToday() {
        return date().compareTo(today()) == 0;
    }

    /**
     * Midnight of the same day, as a new value.
     */
    public DateTime date() {
        return new DateTime(year(), month(), day());
    }

    public DateTime addDay(int days) {
        return added(Calendar.DAY_OF_MONTH, days);
    }

    public DateTime addMonth(int months) {
        return added(Calendar.MONTH, months);
    }

    public DateTime addMinute(int minutes) {
        return added(Calendar.MINUTE, minutes);
    }

    private DateTime added(int field, int amount) {
        DateTime result = new DateTime(calendar);
        result.calendar.add(field, amount);
        return result;
    }

    /**
     * Midnight of the first day of this month.
     */
    public DateTime startOfMonth() {
        return new DateTime(year(), month(), 1);
    }

    /**
     * Midnight of the last day of this month.
     */
    public DateTime endOfMonth() {
        return new DateTime(year(), month(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Formats with SimpleDateFormat in the default locale, e.g. "HH:mm" or "dd MMMM yyyy".
     */
    public String toString(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    @Override
    public int compareTo(DateTime other) {
        return Long.compare(getInMillis(), other.getInMillis());
    }
}
