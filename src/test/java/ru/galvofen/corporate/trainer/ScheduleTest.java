package ru.galvofen.corporate.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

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

/** The schedule tab: the server's bookings by day, copy, cancel, the landscape week, the day window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class ScheduleTest {
    static String token;

    /** Signed in as trainer e1 of chain 1, gyms g1 (primary) and g2 saved, as sign-in and GymsActivity leave it. */
    @Before
    public void signIn() {
        token = Driver.server().tokenFor("e1");
        AppUtils.setTokenKey(token);
        new Chain("Fitness", 1, "FitCo Москва", null, null, null, "₽").save();
        ArrayList<Gym> gyms = AppUtils.createGson().fromJson("[{gymId:'g1',name:'FitCo Арбат'},{gymId:'g2',name:'FitCo Сити'}]",
                new TypeToken<ArrayList<Gym>>() {}.getType());
        Gym.Companion.saveList(RuntimeEnvironment.getApplication(), gyms);
        Gym.Companion.saveGym(RuntimeEnvironment.getApplication(), gyms.get(0));
        AppUtils.setPrimaryGym(gyms.get(0));
        ShadowToast.reset();
    }

    /** The portal with its schedule loaded and laid out. */
    static RecyclerView schedule(PortalActivity portal) {
        RecyclerView list = portal.findViewById(R.id.scheduleList);
        Driver.idleUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        settle();
        return list;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row of one booking among the shown days, or null. */
    static View event(View view, String docId) {
        if (view.getTag() instanceof ScheduleItem && docId.equals(((ScheduleItem) view.getTag()).docId)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = event(((ViewGroup) view).getChildAt(i), docId);
                if (found != null) return found;
            }
        return null;
    }

    /** Opens a booking row's menu and taps an item, as the popup list would. */
    static void menu(View row, int itemId) {
        row.findViewById(R.id.btn_menu).performClick();
        settle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(android.R.id.list);
        items = items != null ? items : find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) items.performItemClick(null, i, i);
        settle();
    }

    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Picks a date and a time in the two platform dialogs the app shows one after the other. */
    static void pickDateTime(DateTime day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.year(), day.month() - 1, day.day());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Sends one request to the stand-in as another device signed in to the same account would. */
    static String post(String request, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Driver.server().baseUrl() + "/API/hs/external/request").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("request", request);
        c.setRequestProperty("auth-key", token);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void showsTheServersBookingsByDay() {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        RecyclerView list = schedule(portal);
        // today ±14 days, today's row first on screen
        assertEquals(29, list.getAdapter().getItemCount());
        assertEquals(14, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        List<String> texts = Driver.texts(event(list, "B-1010"));
        assertTrue(texts.toString(), texts.contains("Сплит-тренировка") && texts.contains("12:00") && texts.contains("13:00"));
        assertTrue(Driver.texts(list).contains(DateTime.today().toString("EEE, dd MMMM")));
        assertTrue(Driver.texts(event(list, "B-1012")).contains(portal.getString(R.string.group_training)));
    }

    @Test
    public void copiesABookingToAnotherDay() {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        RecyclerView list = schedule(portal);
        menu(event(list, "B-1013"), R.id.context_main_copy);
        Driver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DateTime day = DateTime.today().addDay(5);
        pickDateTime(day, 14, 30);
        Driver.idleUntil(() -> portal.getString(R.string.record_added).equals(ShadowToast.getTextOfLatestToast()));
        // a new booking on that day, as long as the original (90 min)
        list.getAdapter().notifyDataSetChanged();
        settle();
        View copy = null;
        for (int i = 0; copy == null && i < list.getChildCount(); i++)
            for (View v : rows(list.getChildAt(i)))
                if (Driver.texts(v).contains("14:30")) copy = v;
        assertTrue(Driver.texts(copy).contains("16:00"));
        assertFalse("B-1013".equals(((ScheduleItem) copy.getTag()).docId));
    }

    private static List<View> rows(View day) {
        List<View> out = new ArrayList<>();
        ViewGroup events = day.findViewById(R.id.events);
        for (int i = 0; events != null && i < events.getChildCount(); i++) out.add(events.getChildAt(i));
        return out;
    }

    @Test
    public void cancelsWithACauseAndDropsABookingCancelledElsewhere() throws Exception {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        RecyclerView list = schedule(portal);
        menu(event(list, "B-1011"), R.id.context_main_cancel);
        Driver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog causes = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView causeList = causes.findViewById(R.id.listCause);
        assertEquals("Клиент заболел", causeList.getAdapter().getItem(0));
        causeList.setItemChecked(1, true);
        causes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Driver.idleUntil(() -> portal.getString(R.string.record_cancelled).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertNull(event(list, "B-1011"));

        // cancelled on another device meanwhile: the server answers AlreadyCanceled, the row goes quietly
        post("employeeCancelBooking", "{docId:'B-1009',causeId:'cause4'}");
        ShadowToast.reset();
        menu(event(list, "B-1009"), R.id.context_main_cancel);
        Driver.idleUntil(() -> ShadowDialog.getLatestDialog() != causes && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) again.findViewById(R.id.listCause)).setItemChecked(0, true);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Driver.idleUntil(() -> event(list, "B-1009") == null);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void landscapeShowsTheWeekFullScreen() {
        RuntimeEnvironment.setQualifiers("+land");
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        ScheduleLandscapeFragment week = (ScheduleLandscapeFragment) portal.getSupportFragmentManager()
                .findFragmentByTag("ScheduleLandscapeFragment");
        Driver.idleUntil(() -> week != null && week.isResumed());
        View weekView = portal.findViewById(R.id.weekView);
        weekView.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        weekView.layout(0, 0, 1600, 900);
        weekView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1600, 900, android.graphics.Bitmap.Config.ARGB_8888)));
        DateTime today = DateTime.today();
        Driver.idleUntil(() -> !week.onMonthChange(today.year(), today.month()).isEmpty());
        boolean found = false;
        for (WeekViewEvent e : week.onMonthChange(today.year(), today.month()))
            found |= "Сплит-тренировка".equals(e.getName()) && e.getStartTime().get(java.util.Calendar.HOUR_OF_DAY) == 12;
        assertTrue(found);
        assertEquals(View.GONE, portal.findViewById(R.id.bottom_nav_view).getVisibility());
        assertFalse(portal.isActionBarVisible());
    }

    /** The window rules the list rests on: days past a month's end roll into the next month, a month
     *  added to the 31st stops at the month's last day, and a window across a clock change keeps whole days. */
    @Test
    public void dayWindowsAcrossMonthEnds() {
        assertEquals("2024-02-18", new DateTime(2024, 3, 3 - 14).toString("yyyy-MM-dd"));
        assertEquals("2024-01-08", new DateTime(2023, 12, 25 + 14).toString("yyyy-MM-dd"));
        assertEquals("2024-02-29", new DateTime(2024, 1, 31).addMonth(1).toString("yyyy-MM-dd"));
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            ScheduleAdapter adapter = new ScheduleAdapter(list, new DateTime(2024, 3, 20), new DateTime(2024, 4, 3),
                    new ArrayList<>(), null, null);
            assertEquals(15, adapter.getItemCount());
            assertEquals(12, adapter.getPositionForDate(new DateTime(2024, 4, 1)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
