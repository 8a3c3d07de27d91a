/*
 * Checks the DateTime value type and the app's Gson setups against the server's date forms.
 * DateTime takes one-based months and lets out-of-range days roll into neighbouring months. Its
 * add methods return a new value, while hour and minute change the value in place. diff counts
 * whole days and minutes between two values. Each Gson the app builds reads and writes the same
 * "yyyy-MM-dd'T'HH:mm:ss" text.
 */
package ru.galvofen.corporate.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.AppUtils;
import api2.ApiConfig;
import ru.galvofen.corporate.trainer.core.model.entities.Event;
import utils.datetime.DateTime;

@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {
    /**
     * DAY is the date-only pattern; JSON is the form the server sends and expects.
     */
    private static final String DAY = "yyyy-MM-dd", JSON = "yyyy-MM-dd'T'HH:mm:ss";

    @Test
    public void monthsAreOneBasedDaysRollOverAndBothServerFormsParse() {
        DateTime d = new DateTime(2024, 3, 5);
        assertEquals(3, d.month());
        assertEquals("2024-03-05T00:00:00", d.toString(JSON));
        // The day 5 - 14 = -9 steps back through leap-year February: day 0 is 29 February and day
        // -9 is 20 February.
        assertEquals("2024-02-20", new DateTime(d.year(), d.month(), d.day() - 14).toString(DAY));
        // The day 5 + 30 = 35 overflows March's 31 days by 4, giving 4 April.
        assertEquals("2024-04-04", new DateTime(d.year(), d.month(), d.day() + 30).toString(DAY));
        assertEquals("14.05.1990 09:05", new DateTime("1990-05-14T09:05:00").toString("dd.MM.yyyy HH:mm"));
        // A date-only string parses as midnight of that day.
        assertEquals("1990-05-14T00:00:00", new DateTime("1990-05-14").toString(JSON));
    }

    @Test
    public void addingGivesANewValueWhileHourAndMinuteSetInPlace() {
        DateTime d = new DateTime(2024, 1, 31);
        // Adding one month to 31 January is clamped to the last day of February, which is the 29th
        // in 2024.
        assertEquals("2024-02-29", d.addMonth(1).toString(DAY));
        // Thirty days after 31 January passes through February's 29 days and lands on 1 March.
        assertEquals("2024-03-01", d.addDay(30).toString(DAY));
        assertEquals("2024-01-30 23:59", d.addMinute(-1).toString("yyyy-MM-dd HH:mm"));
        // After the three add calls, d is still midnight on 31 January, so each add returned a new
        // value.
        assertEquals("2024-01-31T00:00:00", d.toString(JSON));
        // hour and minute return the same instance, so the calls chain and mutate d.
        assertSame(d, d.hour(9).minute(5));
        assertEquals("2024-01-31 09:05", d.toString("yyyy-MM-dd HH:mm"));
        assertEquals("09:05", d.hourStr() + ":" + d.minuteStr());
    }

    @Test
    public void diffCountsWholeDaysAndMinutesAcrossSummerTime() {
        DateTime start = new DateTime(2024, 3, 5).hour(9);
        // 36 h 30 min is 2190 minutes. It counts as 1 whole day because the remaining half day is
        // dropped.
        assertEquals(1, DateTime.diff(start.addMinute(36 * 60 + 30), start).days());
        assertEquals(2190, DateTime.diff(start.addMinute(36 * 60 + 30), start).minutes());
        // With the arguments swapped the result is negative, so argument order decides the sign.
        assertEquals(-1, DateTime.diff(start, start.addDay(1)).days());
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin")); // clocks go forward on 31.03.2024
        try {
            // In this zone the night to 1 April is only 23 hours long, yet it still counts as one
            // day.
            assertEquals(1, DateTime.diff(new DateTime(2024, 4, 1), new DateTime(2024, 3, 31)).days());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void everyGsonOfTheAppReadsAndWritesTheServerForm() {
        // The same checks run for both app factories and for a default Gson, so each must give the
        // same result.
        for (Gson gson : new Gson[]{AppUtils.createGson(), ApiConfig.getGson(), new Gson()}) {
            Event e = gson.fromJson("{\"startDate\":\"2024-03-05T09:05:00\",\"endDate\":\"2024-03-05T10:35:00\"}", Event.class);
            assertEquals("05.03.2024 09:05", e.startDate.toString("dd.MM.yyyy HH:mm"));
            // 09:05 to 10:35 is 90 minutes.
            assertEquals(90, e.duration());
            assertTrue(gson.toJson(e), gson.toJson(e).contains("\"startDate\":\"2024-03-05T09:05:00\""));
            // An empty string and a JSON null both read as a null date, not as a parse error.
            e = gson.fromJson("{\"startDate\":\"\",\"endDate\":null}", Event.class);
            assertNull(e.startDate);
            assertNull(e.endDate);
        }
    }
}
