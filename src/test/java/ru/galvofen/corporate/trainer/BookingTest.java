/*
 * Robolectric tests that drive the booking editor through its real views. Each test signs in first
 * through ScheduleTest, then opens the editor from the schedule or directly with an intent. It
 * steps through the pickers and dialogs and checks the toast, the result code and the reloaded
 * schedule. Robolectric does not deliver activity results by itself, so every started picker or
 * finished editor has its result handed back with receiveResult. Driver.idleUntil and
 * ScheduleTest.settle let asynchronous loading and layout finish before each check. The tall
 * 1600dp screen lets more RecyclerView rows be laid out at once, which the child-index lookups
 * depend on.
 */
package ru.galvofen.corporate.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.FileUtils;
import app.customers.ScheduleFragment;
import app.trainer.adapters.RoomAdapter;
import app.trainer.adapters.TrainingListAdapter;
import ru.galvofen.corporate.trainer.activities.ChooseRoomActivity;
import ru.galvofen.corporate.trainer.activities.ChooseTrainingActivity;
import ru.galvofen.corporate.trainer.activities.GymsActivity;
import ru.galvofen.corporate.trainer.activities.PortalActivity;
import ru.galvofen.corporate.trainer.activities.TrainingEventActivity;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;
import ru.galvofen.corporate.trainer.core.model.entities.Room;
import ru.galvofen.corporate.trainer.core.model.entities.Training;
import storage.StorageKey;
import utils.datetime.DateTime;

/** One booking through TrainingEventActivity: create, edit, rate, each saved on the server and shown in the schedule. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class BookingTest {

    @Before
    public void signIn() {
        // Runs before each test, so every test starts from the same signed-in schedule state.
        new ScheduleTest().signIn();
    }

    /** Taps the row with the given text in the picker the editor started and hands its result back, as the system would. */
    private static void pickFrom(Activity caller, Class<?> picker, String text) {
        // The picker must be the activity the editor started next. Checking its class catches the
        // editor opening the wrong one.
        Activity activity = Driver.next();
        assertEquals(picker, activity.getClass());
        // The room picker shows its rows in rv_rooms, and the training picker in R.id.list.
        RecyclerView list = activity.findViewById(picker == ChooseRoomActivity.class ? R.id.rv_rooms : R.id.list);
        // The wait for an adapter comes first, then settle, so that rows exist as children before
        // they are searched.
        Driver.idleUntil(() -> list.getAdapter() != null);
        ScheduleTest.settle();
        // Only laid-out children are searched, so the target row must be on screen. A matching row
        // is clicked through its text1 view when it has one (room rows do), otherwise the row
        // itself.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Driver.texts(row).contains(text)) (row.findViewById(R.id.text1) != null ? row.findViewById(R.id.text1) : row).performClick();
        }
        // A successful pick finishes the picker. If the text matched no row, this fails.
        assertTrue(activity.isFinishing());
        // Passes the picker's result code and data to the editor's onActivityResult, as the system
        // would have done.
        shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    private static void save(TrainingEventActivity editor, int message) {
        // The editor's save action is the actionbar_myGyms_ok menu item.
        shadowOf(editor).clickMenuItem(R.id.actionbar_myGyms_ok);
        // The editor finishes only after the save completes, so this wait covers the server round
        // trip.
        Driver.idleUntil(editor::isFinishing);
        assertEquals(editor.getString(message), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void createsABookingFromTheAddButton() {
        RecyclerView list = ScheduleTest.schedule();
        PortalActivity portal = (PortalActivity) list.getContext();
        // The add button opens the editor for a new booking.
        portal.findViewById(R.id.fab).performClick();
        TrainingEventActivity editor = (TrainingEventActivity) Driver.next();
        // The date is six days from today, and the time is set to 17:00 by the next call.
        DateTime day = DateTime.today().addDay(6);
        editor.findViewById(R.id.textView_date).performClick();
        ScheduleTest.pickDateTime(day, 17, 0);
        editor.findViewById(R.id.textView_room).performClick();
        pickFrom(editor, ChooseRoomActivity.class, "Студия групповых программ");
        // The room label shows the picked room only after the result has been delivered back to
        // the editor.
        assertEquals("Студия групповых программ", ((TextView) editor.findViewById(R.id.textView_room)).getText().toString());
        editor.findViewById(R.id.btn_add_service).performClick();
        pickFrom(editor, ChooseTrainingActivity.class, "Персональная тренировка 60 мин");
        editor.findViewById(R.id.btn_add_customer).performClick();
        ScheduleTest.settle();
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.editText_customer)).setText("Лебедев");
        search.findViewById(R.id.button_searchCustomer).performClick();
        ListView found = search.findViewById(R.id.customerList);
        Driver.idleUntil(() -> found.getAdapter().getCount() > 0);
        found.performItemClick(null, 0, 0);
        // The record_added toast tells a new booking apart from an update.
        save(editor, R.string.record_added);

        // back in the schedule: reloaded, the new booking on its day, an hour long
        shadowOf(portal).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // Only rows with a tag are searched, and the wait lasts until the reloaded schedule shows
        // the 17:00 booking.
        Driver.idleUntil(() -> ScheduleTest.find(list, v -> v.getTag() != null && Driver.texts(v).contains("17:00")) != null);
        // The 18:00 end is 17:00 plus the 60 minutes of the single picked service.
        assertTrue(Driver.texts(ScheduleTest.find(list, v -> v.getTag() != null && Driver.texts(v).contains("17:00")))
                .containsAll(List.of("Персональная тренировка 60 мин", "18:00")));
    }

    @Test
    public void editsATimeAndAddsAService() {
        RecyclerView list = ScheduleTest.schedule();
        PortalActivity portal = (PortalActivity) list.getContext();
        // B-1010 is an existing booking, so this click opens the editor on it.
        ScheduleTest.event(list, "B-1010").performClick();
        TrainingEventActivity editor = (TrainingEventActivity) Driver.next();
        RecyclerView services = editor.findViewById(R.id.rv_trainings);
        // The booking's one service must load before the added one becomes row 1.
        Driver.idleUntil(() -> services.getAdapter().getItemCount() == 1);
        editor.findViewById(R.id.textView_date).performClick();
        ScheduleTest.pickDateTime(DateTime.today(), 13, 0);
        editor.findViewById(R.id.btn_add_service).performClick();
        pickFrom(editor, ChooseTrainingActivity.class, "Персональная тренировка 30 мин");
        ScheduleTest.settle();
        // Row 1 is the newly added service, and its quantity field opens the count dialog.
        services.getChildAt(1).findViewById(R.id.tv_quantity).performClick();
        ScheduleTest.settle();
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) ScheduleTest.find(count.getWindow().getDecorView(), v -> v instanceof android.widget.EditText)).setText("2");
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScheduleTest.settle();
        save(editor, R.string.record_updated);

        // 13:00 plus 60 min of the split training and twice 30 min of the added service
        shadowOf(portal).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Driver.idleUntil(() -> ScheduleTest.event(list, "B-1010") != null && Driver.texts(ScheduleTest.event(list, "B-1010")).contains("15:00"));
        // The start moved to 13:00 while the end (checked above) moved to 15:00.
        assertTrue(Driver.texts(ScheduleTest.event(list, "B-1010")).contains("13:00"));
    }

    /** Only the room tapped last shows checked; services shown read-only after editing open no input. */
    @Test
    public void roomAndServiceRowsFollowTheCurrentState() {
        // A bare host activity lets both adapters be checked on their own, without the editor.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView rooms = CustomersTest.list(host);
        // Each tap in order 0, 1, 1 moves the check, and tapping room 2 again must not uncheck it.
        // settle rebinds the rows before each tap.
        rooms.setAdapter(new RoomAdapter(host, CustomersTest.parse("[{uid:'r11',name:'Зал 1'},{uid:'r12',name:'Зал 2'}]", Room.class), null));
        for (int tap : new int[] {0, 1, 1}) {
            ScheduleTest.settle();
            rooms.getChildAt(tap).findViewById(R.id.text1).performClick();
        }
        ScheduleTest.settle();
        assertFalse(((CheckedTextView) rooms.getChildAt(0).findViewById(R.id.text1)).isChecked());
        assertTrue(((CheckedTextView) rooms.getChildAt(1).findViewById(R.id.text1)).isChecked());

        TrainingListAdapter services = new TrainingListAdapter(host,
                CustomersTest.parse("[{name:'Персональная тренировка 60 мин',duration:60,canUpdateDuration:true}]", Training.class));
        services.setEditable(true);
        RecyclerView list = CustomersTest.list(host);
        // The lambda given to showAndChange turns editing off, and the two taps below run against
        // that read-only state.
        CustomersTest.showAndChange(list, services, () -> services.setEditable(false));
        list.getChildAt(0).findViewById(R.id.tv_quantity).performClick();
        list.getChildAt(0).findViewById(R.id.tv_duration).performClick();
        ScheduleTest.settle();
        // No fragment was added, so neither tap opened a dialog.
        assertTrue(host.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void withNoStoredGymsTheEventKeepsItsGymAndTakesAPickedOne() {
        // An empty stored gym list is the case under test.
        Gym.Companion.saveList(RuntimeEnvironment.getApplication(), new ArrayList<>());
        // The intent carries only the docId and type, so the editor has to load the rest of the
        // event.
        Intent intent = new Intent().putExtra("event", "{docId:'B-1010',type:'PersonalService'}");
        TrainingEventActivity editor = Robolectric.buildActivity(TrainingEventActivity.class, intent).setup().get();
        RecyclerView services = editor.findViewById(R.id.rv_trainings);
        Driver.idleUntil(() -> services.getAdapter().getItemCount() == 1);
        // The save still succeeds, because the event keeps the gym it already had.
        save(editor, R.string.record_updated);

        // a new event and no saved gym: the gym picked in GymsActivity fills the spinner
        FileUtils.deleteFile(StorageKey.Gym.getKey());
        // Without an event extra the editor creates a new one and, with no saved gym, starts
        // GymsActivity.
        TrainingEventActivity fresh = Robolectric.buildActivity(TrainingEventActivity.class).setup().get();
        Activity picker = Driver.next();
        assertTrue(picker instanceof GymsActivity);
        RecyclerView gyms = picker.findViewById(R.id.list);
        // Both gyms must be laid out before the second one, g2, is tapped.
        Driver.idleUntil(() -> gyms.getChildCount() == 2);
        gyms.getChildAt(1).performClick();
        shadowOf(picker).clickMenuItem(R.id.actionbar_myGyms_ok);
        shadowOf(fresh).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ScheduleTest.settle();
        assertEquals("g2", ((Gym) ((Spinner) fresh.findViewById(R.id.gymSpinner)).getSelectedItem()).getGymId());
        fresh.findViewById(R.id.textView_room).performClick();
        // The room picker receives the chosen gym's id, so rooms are listed for that gym.
        assertEquals("g2", shadowOf(fresh).getNextStartedActivity().getStringExtra("gymId"));
    }

    /** A booking opened as a notification opens it: only docId and type. */
    private static TrainingEventActivity open(String docId) {
        // Builds the same minimal JSON that a notification carries.
        Intent intent = new Intent().putExtra("event", "{docId:'" + docId + "',type:'GroupService'}");
        TrainingEventActivity editor = Robolectric.buildActivity(TrainingEventActivity.class, intent).setup().get();
        // The rating card becomes visible only once the booking has loaded.
        Driver.idleUntil(() -> editor.findViewById(R.id.cv_rating).getVisibility() == View.VISIBLE);
        return editor;
    }

    @Test
    public void ratesAGroupTrainingButNotInAClosedPeriod() {
        // The static flag is reset here, so the assertion below proves that rating the booking set
        // it.
        ScheduleFragment.reloadPending = false;
        TrainingEventActivity editor = open("B-1008");
        editor.findViewById(R.id.cv_rating).performClick();
        ScheduleTest.settle();
        AlertDialog ratings = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 3 is the fourth entry, and it shows up as rating 4.
        ratings.getListView().performItemClick(null, 3, 3);
        TextView rating = editor.findViewById(R.id.tv_rating);
        Driver.idleUntil(() -> "4".contentEquals(rating.getText()));
        assertTrue(ScheduleFragment.reloadPending);

        // B-1017 lies in a closed period, so tapping its rating only shows the unavailable toast.
        TrainingEventActivity closed = open("B-1017");
        closed.findViewById(R.id.cv_rating).performClick();
        assertEquals(closed.getString(R.string.set_rating_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
