/*
 * Exercises the schedule tab of PortalActivity and its ScheduleAdapter against the server's
 * bookings for e1, on the tall portrait screen set by the class's Config qualifiers. Each test
 * starts from signIn's stored token, chain, two gyms and primary gym. Package-visible static
 * helpers do the driving: schedule opens a portal and waits for its list, find walks the view
 * tree, event finds a booking row by its ScheduleItem tag, menu taps an item in a row's popup
 * menu, and pickDateTime answers the date dialog and then the time dialog. settle advances the
 * main looper by 100 ms after each action, so posted work and layout run before the next step.
 */
package ru.galvofen.corporate.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.AppUtils;
import app.trainer.adapters.ScheduleAdapter;
import fragments.ScheduleLandscapeFragment;
import ru.galvofen.corporate.trainer.activities.PortalActivity;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;
import ru.galvofen.corporate.trainer.core.model.entities.ScheduleItem;
import utils.datetime.DateTime;

/** The schedule tab: the server's bookings by day, more days at the edge, copy, cancel, the landscape week, day windows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class ScheduleTest {
    /** Trainer e1 of chain 1 signed in, gyms g1 (primary) and g2 saved, as sign-in and GymsActivity leave it. */
    @Before
    public void signIn() {
        AppUtils.setTokenKey(Driver.server().tokenFor("e1"));
        new Chain("Fitness", 1, "FitCo Москва", null, null, null, "₽").save();
        ArrayList<Gym> gyms = AppUtils.createGson().fromJson("[{gymId:'g1',name:'FitCo Арбат'},{gymId:'g2',name:'FitCo Сити'}]",
                new TypeToken<ArrayList<Gym>>() {}.getType());
        // The gym list is saved first, then the current gym, then the primary gym.
        Gym.Companion.saveList(RuntimeEnvironment.getApplication(), gyms);
        Gym.Companion.saveGym(RuntimeEnvironment.getApplication(), gyms.get(0));
        AppUtils.setPrimaryGym(gyms.get(0));
        // Clears earlier toasts so the toast checks here see only this test's toasts.
        ShadowToast.reset();
    }

    /** The portal's schedule, loaded and laid out. */
    static RecyclerView schedule() {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        RecyclerView list = portal.findViewById(R.id.scheduleList);
        // The adapter is set and the list made visible only once the first load has arrived.
        Driver.idleUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        settle();
        return list;
    }

    static void settle() {
        // idleFor runs main-looper tasks due within the next 100 ms, including delayed ones, which
        // a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Depth-first, pre-order search that checks the view itself first and returns the first match,
     * or null. Views that are not ViewGroups end the loop at once.
     */
    static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    /** The shown row of one booking, or null. */
    static View event(View list, String docId) {
        // Returns null both for a booking that is gone and for one whose row is not laid out, for
        // example off screen.
        return find(list, v -> v.getTag() instanceof ScheduleItem && docId.equals(((ScheduleItem) v.getTag()).docId));
    }

    /** Opens a booking row's menu and taps an item of the popup list. */
    static void menu(View row, int itemId) {
        row.findViewById(R.id.btn_menu).performClick();
        settle();
        // The popup window anchored on the row's menu button holds a ListView of MenuItems.
        ListView items = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                v -> v instanceof ListView);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) items.performItemClick(null, i, i);
        settle();
    }

    /** Picks a date and a time in the two platform dialogs the app shows one after the other. */
    static void pickDateTime(DateTime day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0 while DateTime.month() is one higher, so 2024-03-20
        // becomes updateDate(2024, 2, 20).
        date.updateDate(day.year(), day.month() - 1, day.day());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming the date opens the time dialog, which is now the latest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void showsTheServersBookingsByDayAndMoreAtTheEdge() {
        RecyclerView list = schedule();
        // today ±14 days, today's row first on screen
        assertEquals(29, list.getAdapter().getItemCount());
        assertEquals(14, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(Driver.texts(list).contains(DateTime.today().toString("EEE, dd MMMM")));
        assertTrue(Driver.texts(event(list, "B-1011")).containsAll(java.util.List.of("Персональная тренировка 30 мин", "16:00", "16:30")));
        assertTrue(Driver.texts(event(list, "B-1012")).contains(list.getContext().getString(R.string.group_training)));
        // the last day reached: one month more, fetched once
        DateTime last = DateTime.today().addDay(14);
        list.scrollBy(0, 10000);
        // Reaching the last loaded day adds one month of days after it. If that day is 15 January,
        // the month to 15 February adds 31 rows, making 60.
        Driver.idleUntil(() -> list.getAdapter().getItemCount() == 29 + DateTime.diff(last.addMonth(1), last).days());
        settle();
        // The count is checked again after settling: the month is added only once, not twice.
        assertEquals(29 + DateTime.diff(last.addMonth(1), last).days(), list.getAdapter().getItemCount());
    }

    @Test
    public void copiesABookingToAnotherDay() {
        RecyclerView list = schedule();
        // Copies booking B-1013, which lasts 90 minutes.
        menu(event(list, "B-1013"), R.id.context_main_copy);
        Driver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        // Copies to five days ahead at 14:30.
        pickDateTime(DateTime.today().addDay(5), 14, 30);
        Driver.idleUntil(() -> list.getContext().getString(R.string.record_added).equals(ShadowToast.getTextOfLatestToast()));
        // a new booking on that day, as long as the original (90 min)
        list.getAdapter().notifyDataSetChanged();
        settle();
        // Finds the copy by its start time of 14:30. An end of 16:00 shows it kept the original's
        // 90 minutes, and a different docId shows it is a new booking.
        View copy = find(list, v -> v.getTag() instanceof ScheduleItem && Driver.texts(v).contains("14:30"));
        assertTrue(Driver.texts(copy).contains("16:00"));
        assertFalse("B-1013".equals(((ScheduleItem) copy.getTag()).docId));
    }

    /** Row menu, cancel, the second cause, OK. */
    private static void cancel(RecyclerView list, String docId) {
        // The earlier dialog is kept so the wait below ignores an AlertDialog left over from
        // before.
        Object before = ShadowDialog.getLatestDialog();
        menu(event(list, docId), R.id.context_main_cancel);
        Driver.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog causes = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView causeList = causes.findViewById(R.id.listCause);
        // Before checking it, the test confirms that cause index 1 is the expected text.
        assertEquals("Клиент не пришёл", causeList.getAdapter().getItem(1));
        causeList.setItemChecked(1, true);
        causes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cancelsWithACauseAndASecondTimeQuietly() {
        // Both portals load before any cancel, so stale still shows B-1015 after it is cancelled
        // from list.
        RecyclerView list = schedule(), stale = schedule();
        cancel(list, "B-1015");
        Driver.idleUntil(() -> list.getContext().getString(R.string.record_cancelled).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // After the cancel toast, the row has left the list.
        assertNull(event(list, "B-1015"));
        // the second screen still shows it: the server answers AlreadyCanceled, the row goes without a word
        ShadowToast.reset();
        cancel(stale, "B-1015");
        Driver.idleUntil(() -> event(stale, "B-1015") == null);
        // No toast appears for the repeated cancel, only the row's removal.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void landscapeShowsTheWeekFullScreen() {
        // "+land" adds landscape to the class's qualifiers instead of replacing them.
        RuntimeEnvironment.setQualifiers("+land");
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        // The landscape portal shows the week fragment, found by its tag.
        ScheduleLandscapeFragment week = (ScheduleLandscapeFragment) portal.getSupportFragmentManager()
                .findFragmentByTag("ScheduleLandscapeFragment");
        settle();
        // drawing makes the week view ask for its months
        WeekView weekView = portal.findViewById(R.id.weekView);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888));
        weekView.draw(canvas);
        // from the next frame on, the first day shown is in today's week
        weekView.draw(canvas);
        Calendar first = weekView.getFirstVisibleDay(), now = Calendar.getInstance();
        // The first visible day is no later than now and less than 7 × 86 400 000 ms (seven days)
        // before it.
        assertTrue(!first.after(now) && now.getTimeInMillis() - first.getTimeInMillis() < 7 * 86400000L);
        DateTime today = DateTime.today();
        // onMonthChange is called directly and returns the events for that month. Bookings arrive
        // asynchronously, so the test waits until the list is non-empty.
        Driver.idleUntil(() -> !week.onMonthChange(today.year(), today.month()).isEmpty());
        boolean found = false;
        for (WeekViewEvent e : week.onMonthChange(today.year(), today.month()))
            found |= "Персональная тренировка 30 мин".equals(e.getName()) && e.getStartTime().get(Calendar.HOUR_OF_DAY) == 16;
        assertTrue(found);
        // Full screen means the bottom navigation is GONE and the action bar is hidden.
        assertEquals(View.GONE, portal.findViewById(R.id.bottom_nav_view).getVisibility());
        assertFalse(portal.isActionBarVisible());
    }

    /** A recycled day row shows only its own day: no working time of the day before, and an entry without a type. */
    @Test
    public void aRecycledDayShowsOnlyItsOwnEntries() {
        // The adapter is bound to a bare host's list with no portal or server.
        RecyclerView list = CustomersTest.list(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        DateTime day = DateTime.today(), next = day.addDay(1);
        String d = day.toString("yyyy-MM-dd'T'"), n = next.toString("yyyy-MM-dd'T'");
        // Today has only a Plan entry with working time 09:00–18:00. Tomorrow has booking X-1,
        // which has a service but no type.
        ArrayList<ScheduleItem> items = CustomersTest.parse("[{type:'Plan',startDate:'" + d + "09:00:00',endDate:'" + d + "18:00:00'},"
                + "{docId:'X-1',service:'Аренда зала',startDate:'" + n + "12:00:00',endDate:'" + n + "13:00:00'}]", ScheduleItem.class);
        // Start and end are both today, so the adapter shows a single day row.
        ScheduleAdapter adapter = new ScheduleAdapter(list, day, day, items, null, null);
        adapter.setDayScrollListener(direction -> false);
        // Moving the window to tomorrow rebinds the same row view with the other day's entries.
        CustomersTest.showAndChange(list, adapter, () -> adapter.updateDays(next, next, items));
        View row = list.getChildAt(0);
        // The working time from today's Plan must not survive the rebind.
        assertEquals(View.GONE, row.findViewById(R.id.tv_working_time).getVisibility());
        assertTrue(Driver.texts(row).containsAll(java.util.List.of("Аренда зала", "12:00", "13:00")));
    }

    /** The list's day window across a month end and a clock change keeps whole days (DateTimeTest has the date rules). */
    @Test
    public void dayWindowsAcrossMonthEnds() {
        TimeZone zone = TimeZone.getDefault();
        // Berlin's spring clock change falls inside the window used below.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            RecyclerView list = new RecyclerView(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
            list.setLayoutManager(new LinearLayoutManager(list.getContext()));
            ScheduleAdapter adapter = new ScheduleAdapter(list, new DateTime(2024, 3, 20), new DateTime(2024, 4, 3),
                    new ArrayList<>(), null, null);
            // 20 March through 3 April inclusive is 12 March days plus 3 April days, 15 rows.
            assertEquals(15, adapter.getItemCount());
            // Positions start at 0 on 20 March, so 31 March is 11 and 1 April is 12. A lost or
            // doubled day at the clock change would shift this.
            assertEquals(12, adapter.getPositionForDate(new DateTime(2024, 4, 1)));
        } finally {
            // Restored in finally so later tests keep the original zone even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }
}
