package ru.galvofen.corporate.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.AppUtils;
import api.FileUtils;
import ru.galvofen.corporate.trainer.activities.PassEditActivity;
import ru.galvofen.corporate.trainer.activities.SupportActivity;
import stubserver.StubServer;

/** The password change (e1's password is "Trainer2024") and the support form. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /** A stand-in of its own for each test: a password change stays in the stand-in's data. */
    private StubServer server;

    @Before
    public void setUp() {
        server = Driver.server();
        AppUtils.setTokenKey(server.tokenFor("e1"));
    }

    @After
    public void tearDown() {
        // Closes a dialog left open by a test so it does not outlive that test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Gives null when no dialog was shown or the latest one is closed, otherwise the whole text of
     * its standard message view, so the checks below compare a message and its second line
     * together.
     */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static PassEditActivity passwordForm(String oldPassword, String newPassword, String repeat) {
        PassEditActivity a = Robolectric.buildActivity(PassEditActivity.class).setup().get();
        type(a, R.id.et_old_pass, oldPassword);
        type(a, R.id.et_new_pass, newPassword);
        type(a, R.id.et_new_pass_repeat, repeat);
        return a;
    }

    @Test
    public void aPasswordChangeAcceptedByTheServerClosesTheScreen() {
        PassEditActivity a = passwordForm("Trainer2024", "Trainer2025", "Trainer2025");
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_done));
        Driver.idleUntil(a::isFinishing);
        assertEquals("Пароль изменён", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedPasswordChangeShowsTheServersResult() {
        PassEditActivity a = passwordForm("wrong", "Trainer2025", "Trainer2026");
        // The new password and its repeat differ, so the screen refuses before sending anything:
        // the menu handler returns false, a toast names the mismatch and no dialog opens.
        assertFalse(shadowOf(a).clickMenuItem(R.id.action_done));
        assertEquals("Пароли не совпадают", ShadowToast.getTextOfLatestToast());
        assertNull(shownMessage());

        type(a, R.id.et_new_pass_repeat, "Trainer2025");
        shadowOf(a).clickMenuItem(R.id.action_done);
        Driver.idleUntil(() -> "Не удалось изменить пароль\nWrongPassword".equals(shownMessage()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void aSupportRequestPrefilledFromTheProfileIsSent() {
        // The support form fills its name, phone and e-mail fields from this stored profile when
        // it starts, so only the message has to be typed.
        FileUtils.writeFile("customer_data_file", "{\"cid\":\"T-000101\",\"firstName\":\"Алексей\",\"lastName\":\"Иванов\","
                + "\"email\":\"a.ivanov@fitco.example\",\"phoneNumber\":\"+79001234567\"}");
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertEquals("Иванов", ((EditText) a.findViewById(R.id.et_last_name)).getText().toString());
        type(a, R.id.et_message, "Не открывается расписание");
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_send));

        Driver.idleUntil(() -> "Обращение отправлено".equals(shownMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Driver.idleUntil(a::isFinishing);
    }

    @Test
    public void aSupportFormWithAMalformedEmailIsNotSent() {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        type(a, R.id.et_first_name, "Алексей");
        type(a, R.id.et_last_name, "Иванов");
        type(a, R.id.et_phone, "+79001234567");
        // "a.ivanov@" has no domain, so the local e-mail check refuses it, moves focus to that
        // field and sends nothing, which is why no dialog ever appears.
        type(a, R.id.et_email, "a.ivanov@");
        type(a, R.id.et_message, "Вопрос");
        shadowOf(a).clickMenuItem(R.id.action_send);

        assertEquals("Некорректный e-mail", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.et_email).hasFocus());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }
}
