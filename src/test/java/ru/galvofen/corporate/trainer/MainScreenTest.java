package ru.galvofen.corporate.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import api.AppRater;
import api.AppUtils;
import api.Constants;
import api.FeatureFlags;
import app.customers.CustomersTabsFragment;
import app.customers.DebtsReportFragment;
import app.customers.PlanFactFragment;
import app.customers.ScheduleFragment;
import fragments.ScheduleLandscapeFragment;
import ru.galvofen.corporate.trainer.activities.GymsActivity;
import ru.galvofen.corporate.trainer.activities.NotificationActivity;
import ru.galvofen.corporate.trainer.activities.PortalActivity;
import ru.galvofen.corporate.trainer.activities.ProfileActivity;
import ru.galvofen.corporate.trainer.activities.RoomsSelectActivity;
import ru.galvofen.corporate.trainer.activities.TrainingEventActivity;
import ru.galvofen.corporate.trainer.activities.TrainingsForWorkActivity;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;
import ru.galvofen.corporate.trainer.core.model.entities.CountryCode;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;
import ru.galvofen.corporate.trainer.core.model.entities.Room;
import ru.galvofen.corporate.trainer.navigation.HostActivity;
import signin.SignInFragment;
import stubserver.StubServer;

/** The main screen and what the profile leads to, signed in as trainer e1 (FitCo Москва) on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class MainScreenTest {
    private static final String ALL = "00000000-0000-0000-0000-000000000000";
    private StubServer server;
    private String token;
    private Context app;

    /** A device with Google Play services (Robolectric has none). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        /**
         * Reports success for any context, so code that checks for Play services goes ahead.
         */
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Before
    public void signIn() throws Exception {
        server = Driver.server();
        app = RuntimeEnvironment.getApplication();
        token = server.tokenFor("e1");
        AppUtils.setTokenKey(token);
        new Chain("Fitness", 1, "FitCo Москва", "solutions.fitness.example", null,
                new CountryCode("+7", "(###) ###-##-##"), "₽").save();
        // The TypeToken keeps the generic element type, so Gson builds Gym objects rather than
        // maps.
        ArrayList<Gym> gyms = AppUtils.createGson().fromJson(post("catalogGyms", "{\"chain\":1}"),
                new TypeToken<ArrayList<Gym>>() {}.getType());
        Gym.Companion.saveList(app, gyms);
        // Assumes the catalog answer holds at least one gym; an empty list would throw here.
        Gym.Companion.saveGym(app, gyms.get(0));
    }

    @Test
    public void tabsSwitchFragmentsAndTitles() {
        // The controller is kept so the test can later pause, resume and change configuration on
        // the same activity.
        ActivityController<PortalActivity> controller = Robolectric.buildActivity(PortalActivity.class).setup();
        PortalActivity portal = controller.get();
        assertTrue(visible(portal) instanceof ScheduleFragment);
        assertEquals("Расписание", portal.getTitle().toString());

        // Each call taps a bottom item, waits until that fragment type is the visible one, then
        // checks the title set for it.
        tab(portal, R.id.mi_debts, DebtsReportFragment.class, "Долги");
        tab(portal, R.id.mi_plan_fact, PlanFactFragment.class, "План-факт");
        tab(portal, R.id.mi_search, CustomersTabsFragment.class, "Клиенты");

        // Back from a later tab returns to the schedule without finishing the activity.
        portal.onBackPressed();
        Driver.idleUntil(() -> visible(portal) instanceof ScheduleFragment);
        assertEquals("Расписание", portal.getTitle().toString());
        BottomNavigationView bar = portal.findViewById(R.id.bottom_nav_view);
        assertEquals(R.id.mi_schedule, bar.getSelectedItemId());
        assertTrue(bar.findViewById(R.id.mi_schedule).isSelected());
        assertFalse(portal.isFinishing());

        // the schedule shown again is the one added first: tapping it again or coming back adds no step
        int steps = portal.getSupportFragmentManager().getBackStackEntryCount();
        // Tapping the already-shown schedule and then pausing and resuming must not push another
        // back-stack entry.
        bar.findViewById(R.id.mi_schedule).performClick();
        controller.pause().resume();
        // A condition that is already true still drains the main looper once through Driver's
        // final idle.
        Driver.idleUntil(() -> true);
        assertEquals(steps, portal.getSupportFragmentManager().getBackStackEntryCount());

        // turned, the schedule goes full screen; turned back, the tabs return
        RuntimeEnvironment.setQualifiers("+land");
        // The qualifiers are set before configurationChange, so resources resolve for the new
        // orientation.
        controller.configurationChange();
        Driver.idleUntil(() -> visible(portal) instanceof ScheduleLandscapeFragment);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        Driver.idleUntil(() -> visible(portal) instanceof ScheduleFragment);
        // Back in portrait, the bottom bar is shown again.
        assertEquals(View.VISIBLE, portal.findViewById(R.id.bottom_nav_view).getVisibility());
    }

    @Test
    public void badgeShowsTheServersUnreadCountAndAPushOpensItsEvent() throws Exception {
        int unread = JsonParser.parseString(post("unreadnotificationcount", "{}")).getAsJsonObject().get("quantity").getAsInt();
        FeatureFlags.reloadUnreadCount = true; // as after a push or a visit to the notifications
        ActivityController<PortalActivity> controller = Robolectric.buildActivity(PortalActivity.class).setup();
        TextView badge = controller.get().findViewById(R.id.tv_counter);
        // Waits for both visibility and text, because the count arrives asynchronously after
        // setup.
        Driver.idleUntil(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("" + unread));
        // Loading the count clears the flag, so it is not reloaded on every resume.
        assertFalse(FeatureFlags.reloadUnreadCount);
        ((View) badge.getParent()).performClick();
        // Only the started intent is checked; the notifications activity is not created.
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // a tapped push: the note is marked read on the server, the badge follows, the event opens
        controller.newIntent(new Intent().putExtra("notificationData",
                "{\"noteId\":\"n01\",\"objectId\":\"B-1010\",\"objectType\":\"PersonalService\"}"));
        // newIntent delivers the push extras to the running activity, which starts the event
        // screen from them.
        Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrainingEventActivity.class.getName(), event.getComponent().getClassName());
        // The event extra is JSON whose docId is the push's objectId.
        assertTrue(event.getStringExtra("event").contains("\"docId\":\"B-1010\""));
        // Marking note n01 read lowers the badge by one, e.g. 5 to 4. This needs n01 to be unread
        // in the seed data.
        Driver.idleUntil(() -> badge.getText().toString().equals("" + (unread - 1)));
    }

    @Test
    public void profileShowsTheTrainerAndKeepsTheListSize() {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        Toolbar toolbar = portal.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which is how the profile is opened here.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        Activity profile = Driver.next();
        assertTrue(profile instanceof ProfileActivity);
        // The email is filled from a network answer, so the test waits for it before reading all
        // fields.
        Driver.idleUntil(() -> text(profile, R.id.tv_email).length() > 0);
        int[] ids = {R.id.tv_firstName, R.id.tv_lastName, R.id.tv_login, R.id.tv_birthdayDate, R.id.tv_phone, R.id.tv_email, R.id.tv_gyms_info};
        List<String> shown = new ArrayList<>();
        for (int id : ids) shown.add(text(profile, id));
        // The expected texts follow the order of ids.
        assertEquals(List.of("Алексей", "Иванов", "79001234567", "12-04-1988", "+79001234567", "a.ivanov@fitco.example", "FitCo Арбат"), shown);

        profile.findViewById(R.id.cv_feedback).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Feedback starts a chooser whose wrapped intent carries a mailto address.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString().startsWith("mailto:"));

        EditText size = profile.findViewById(R.id.et_client_list_count);
        size.setText("45");
        // Typing 45 is cut back to 30 at once. The same 30 is set in Constants.limit and written
        // to the shared preferences.
        assertEquals("30", size.getText().toString());
        assertEquals(30, Constants.limit);
        assertEquals(30, app.getSharedPreferences("ru.galvofen.corporate.shared", 0).getInt("customer_list_size", 0));
    }

    @Test
    public void withoutAGymThePickerOpensAndSavesTheChoice() {
        // Deleting the stored gym makes the portal start the gym picker instead of its tabs.
        api.FileUtils.deleteFile(storage.StorageKey.Gym.getKey());
        Robolectric.buildActivity(PortalActivity.class).setup();
        Activity picker = Driver.next();
        assertTrue(picker instanceof GymsActivity);
        RecyclerView list = picker.findViewById(R.id.list);
        // Two rows are expected: the chain's two gyms.
        Driver.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("FitCo Сити", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        shadowOf(picker).clickMenuItem(R.id.actionbar_myGyms_ok);
        assertTrue(picker.isFinishing());
        // The choice is saved both in storage and as the primary gym AppUtils reports.
        assertEquals("g2", Gym.Companion.loadGym(app).getGymId());
        assertEquals("g2", AppUtils.getPrimaryGym().getGymId());
    }

    @Test
    public void checkedRoomsAreSaved() {
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.cv_rooms).performClick();
        Activity rooms = Driver.next();
        assertTrue(rooms instanceof RoomsSelectActivity);
        RecyclerView list = rooms.findViewById(R.id.rv_rooms);
        // Waits for the three rooms; the first and third are tapped, so r11 and r13 are saved in
        // that order.
        Driver.idleUntil(() -> list.getChildCount() == 3);
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        shadowOf(rooms).clickMenuItem(R.id.save);
        assertTrue(rooms.isFinishing());
        List<String> ids = new ArrayList<>();
        for (Room room : Room.getSelectedRooms()) ids.add(room.id);
        assertEquals(List.of("r11", "r13"), ids);
    }

    @Test
    public void servicesAreSavedPerGymWithAllGymsExclusive() throws Exception {
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.cv_trainings).performClick();
        Activity services = Driver.next();
        assertTrue(services instanceof TrainingsForWorkActivity);
        RecyclerView list = services.findViewById(R.id.rv_trainings);
        Driver.idleUntil(() -> list.getChildCount() > 0);

        // filter to one unchecked service, give it two gyms
        ((EditText) services.findViewById(R.id.et_search)).setText("тестирование");
        // Waits on both the adapter and the laid-out children, because the filter result can lag
        // behind the text change.
        Driver.idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Fragment dialog = gymDialog(services);
        // The dialog lists an all-gyms row first, then each gym.
        assertEquals(List.of("Все фитнес-клубы", "FitCo Арбат", "FitCo Сити"), Driver.texts(dialog.getView().findViewById(R.id.rv_gyms)));
        // Tapping both gyms checks them while the all-gyms row stays unchecked.
        assertEquals(List.of(false, true, true), tapGyms(dialog, 1, 2));
        apply(dialog);

        // the split training works in all gyms: a gym unchecks "all", "all" unchecks the gyms
        ((EditText) services.findViewById(R.id.et_search)).setText("Сплит");
        Driver.idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        dialog = gymDialog(services);
        // With no rows given, this only reads the boxes: this service is set to all gyms.
        assertEquals(List.of(true, false, false), tapGyms(dialog));
        assertEquals(List.of(false, true, false), tapGyms(dialog, 1));
        // Checking all gyms again clears the single gym just checked.
        assertEquals(List.of(true, false, false), tapGyms(dialog, 0));
        apply(dialog);

        shadowOf(services).clickMenuItem(R.id.actionbar_myGyms_ok);
        Driver.idleUntil(() -> "Список услуг сохранён".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray all = JsonParser.parseString(post("employeeServicesAll", "{}")).getAsJsonArray();
        assertEquals(List.of("g1", "g2"), gymsOf(all, "s7"));
        // s3 is stored with the single all-gyms id and no separate gyms.
        assertEquals(List.of(ALL), gymsOf(all, "s3"));
        assertEquals(List.of("g1", "g2"), gymsOf(all, "s1"));
    }

    @Test
    public void servicesStillLoadingLoadAgainWhenTheScreenReturns() {
        ActivityController<TrainingsForWorkActivity> controller;
        synchronized (server) { // the stand-in answers only once the screen has stopped
            controller = Robolectric.buildActivity(TrainingsForWorkActivity.class).setup().pause().stop();
        }
        // The answer that came while the screen was stopped is not shown, so returning to the
        // screen must request the list again.
        controller.restart().resume();
        RecyclerView list = controller.get().findViewById(R.id.rv_trainings);
        Driver.idleUntil(() -> list.getChildCount() > 0);
    }

    @Test
    public void logOutEndsTheSessionAndOpensSignInInAFreshTask() throws Exception {
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_logout).performClick();
        Driver.idleUntil(profile::isFinishing);

        ActivityController<? extends Activity> host = Driver.nextController();
        // Both flags are masked out of the intent's flags, so other flags don't affect the check.
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(fresh, host.get().getIntent().getFlags() & fresh);
        // The new host's first fragment is sign-in.
        assertTrue(((HostActivity) host.get()).getSupportFragmentManager().getFragments().get(0) instanceof SignInFragment);
        host.pause().stop().destroy(); // NavigationScreen keeps one sign-in fragment per process
        assertEquals("", AppUtils.getTokenKey());
        assertNull(Chain.Companion.load());
        assertTrue(post("userProfile", "{}").contains("unauthorized"));
    }

    @Test
    public void rateDialogComesAfterThreeLaunchesAndTwoDays() {
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get(); // launch 1
        AppRater.maybeShowRateDialog(portal);                                                   // launch 2
        AppRater.maybeShowRateDialog(portal);                                                   // launch 3, same day
        Driver.idleUntil(() -> true);
        assertNull(portal.getSupportFragmentManager().findFragmentByTag("app_rate_dialog"));
        // Three launches within a day count up, but no dialog is shown yet.
        assertEquals(3, rater.getLong("launch_count", 0));

        // 172800000 ms is 2 × 24 × 3600 × 1000, i.e. two days, so the first launch is moved back
        // to meet the age rule.
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 172800000L).apply();
        AppRater.maybeShowRateDialog(portal);                                                   // launch 4, two days on
        Driver.idleUntil(() -> portal.getSupportFragmentManager().findFragmentByTag("app_rate_dialog") != null);
        DialogFragment dialog = (DialogFragment) portal.getSupportFragmentManager().findFragmentByTag("app_rate_dialog");
        dialog.getDialog().findViewById(R.id.tv_rate).performClick();

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ru.galvofen.corporate.trainer", store.getDataString());
        // Tapping rate opens the store page and stops the dialog from showing again.
        assertTrue(rater.getBoolean("dontshowagain", false));
    }

    // ------------------------------------------------------------------ helpers

    private static void tab(PortalActivity portal, int item, Class<?> fragment, String title) {
        // Item views are looked up inside the bottom bar, because the item ids alone don't refer
        // to the bar.
        portal.findViewById(R.id.bottom_nav_view).findViewById(item).performClick();
        Driver.idleUntil(() -> fragment.isInstance(visible(portal)));
        assertEquals(title, portal.getTitle().toString());
    }

    /**
     * Returns the first visible fragment in the manager's order, or null if none is visible.
     */
    private static Fragment visible(PortalActivity portal) {
        for (Fragment f : portal.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment gymDialog(Activity activity) {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // The dialog is found by tag. The test waits until it has a view and its list has laid out
        // all three rows, so tapping by row index is safe.
        Driver.idleUntil(() -> fm.findFragmentByTag("gym_selection") != null && fm.findFragmentByTag("gym_selection").getView() != null
                && ((RecyclerView) fm.findFragmentByTag("gym_selection").getView().findViewById(R.id.rv_gyms)).getChildCount() == 3);
        return fm.findFragmentByTag("gym_selection");
    }

    /** Taps the gym rows given (none: only reads) and gives the boxes' states. */
    private static List<Boolean> tapGyms(Fragment dialog, int... rows) {
        RecyclerView gyms = dialog.getView().findViewById(R.id.rv_gyms);
        // Rows are tapped in the order given; tapping the same row twice would undo it.
        for (int row : rows) gyms.getChildAt(row).performClick();
        Driver.idleUntil(() -> true);
        List<Boolean> out = new ArrayList<>();
        // Reads each laid-out row's checkbox, so the result has one entry per visible row.
        for (int i = 0; i < gyms.getChildCount(); i++) out.add(((CheckBox) gyms.getChildAt(i).findViewById(R.id.checkbox)).isChecked());
        return out;
    }

    private static void apply(Fragment dialog) {
        dialog.getView().findViewById(R.id.btn_apply).performClick();
        // A removed fragment has no fragment manager, which marks the dialog as closed.
        Driver.idleUntil(() -> dialog.getFragmentManager() == null);
    }

    /**
     * Gathers the gymId of every service entry with the given id. An unknown id gives an empty
     * list.
     */
    private static List<String> gymsOf(JsonArray services, String id) {
        List<String> out = new ArrayList<>();
        for (JsonElement s : services) {
            if (!s.getAsJsonObject().get("id").getAsString().equals(id)) continue;
            for (JsonElement g : s.getAsJsonObject().getAsJsonArray("gyms")) out.add(g.getAsJsonObject().get("gymId").getAsString());
        }
        return out;
    }

    /** A request to the stand-in with the trainer's token, as the app sends it; the answer's body. */
    private String post(String request, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/API/hs/external/request").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("request", request);
        // The token goes in the auth-key header, and the request name in the request header.
        c.setRequestProperty("auth-key", token);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Answers with status 400 or more are read from the error stream, so a rejection body such
        // as "unauthorized" is still returned.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
