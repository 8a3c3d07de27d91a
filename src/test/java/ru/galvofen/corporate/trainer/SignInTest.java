/*
 * Walks sign-in under Robolectric against a StubServer: app start and the splash, chain and
 * country-code choice, phone entry, the SMS code screen, resend, the account chooser, and error
 * dialogs, plus direct checks of SignInViewModel and MaskWatcher. Host activities come either from
 * whatever the app starts next, through next, or from host, which opens HostActivity on a
 * NavigationScreen with an arguments bundle. Both add their controllers to hosts for tearDown. The
 * server records each SMS code it issues, so tests read it back with lastSmsCode. fragment reads
 * whatever currently sits in the container, so tests call it again after each navigation instead
 * of keeping the first result.
 */
package ru.galvofen.corporate.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import api.AppUtils;
import api.MaskWatcher;
import app.dialog.CommonDialog;
import auth.ui.PhoneConfirmationFragment;
import navigation.NavigationScreen;
import ru.galvofen.corporate.trainer.activities.PortalActivity;
import ru.galvofen.corporate.trainer.activities.SplashScreenActivity;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;
import ru.galvofen.corporate.trainer.core.model.entities.CountryCode;
import ru.galvofen.corporate.trainer.core.model.entities.Profile;
import ru.galvofen.corporate.trainer.navigation.HostActivity;
import signin.SignInFragment;
import signin.SignInViewModel;
import stubserver.StubServer;
import ui.binding.ConfirmationFormBinding;
import ui.binding.PinConfirmationBinding;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer server;
    /** Host activities a test starts, destroyed after it. */
    private final List<ActivityController<?>> hosts = new ArrayList<>();

    @Before
    public void setUp() {
        server = Driver.server();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> host : hosts) {
            host.pause().stop().destroy();
        }
    }

    @Test
    public void appStartsAndCreatesTheLauncherActivity() {
        // The package manager's launch intent proves the manifest makes SplashScreenActivity the
        // launcher. Only create runs, which is enough to start the application.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).create().get();
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        // Identity comparison: the application object the splash runs in is the App singleton.
        assertTrue(App.getInstance() == splash.getApplication());
        // App.onCreate: the request queue, the notification channel, AppInitializer's default FirebaseApp
        assertNotNull(App.requestQueue);
        assertNotNull(splash.getSystemService(android.app.NotificationManager.class).getNotificationChannel(App.channelId));
        assertFalse(com.google.firebase.FirebaseApp.getApps(splash).isEmpty());
    }

    @Test
    public void newUserSignsInFromTheLauncherToTheMainScreen() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash starts HostActivity with the sign-in form. next builds it and records its
        // controller for teardown.
        HostActivity host = (HostActivity) next();
        SignInFragment signIn = (SignInFragment) fragment(host);
        ConfirmationFormBinding form = signIn.getBinding();

        // no chain saved yet: the chain picker opens first; a tap saves the chain and returns
        Activity picker = Driver.next();
        RecyclerView chains = picker.findViewById(R.id.recyclerView);
        // The server offers two chains.
        Driver.idleUntil(() -> chains.getChildCount() == 2);
        chains.getChildAt(0).performClick();
        Driver.idleUntil(picker::isFinishing);
        // The picker's result is passed back to the host by hand through receiveResult, using the
        // picker's own intent and result code.
        shadowOf(host).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), null);
        // The saved chain's name becomes the form title, and its country code the subtitle.
        Driver.idleUntil(() -> "FitCo Москва".equals(form.titleText.getText().toString()));
        assertEquals("+7", form.subtitleText.getText().toString());

        // the country code popup lists the codes of all chains
        form.subtitleText.performClick();
        Driver.idleUntil(() -> signIn.getPopupWindow().isShowing());
        RecyclerView codes = signIn.getPopupWindow().getContentView().findViewById(R.id.rvCountryCode);
        Driver.idleUntil(() -> codes.getChildCount() == 2);
        codes.getChildAt(0).performClick();
        assertFalse(signIn.getPopupWindow().isShowing());

        // Typed one key at a time so the mask formats as it goes: ten digits become "(900)
        // 123-45-67".
        type(form.codeEditText, "9001234567");
        assertEquals("(900) 123-45-67", form.codeEditText.getText().toString());
        // The number alone is not enough; submit stays disabled until the terms box is checked.
        assertFalse(form.submitButton.isEnabled());
        form.agreeCheckBox.performClick();
        Driver.idleUntil(form.submitButton::isEnabled);
        form.submitButton.performClick();

        // Waits until the code fragment has replaced the form and created its view, since
        // getBinding needs that view.
        Driver.idleUntil(() -> fragment(host) instanceof PhoneConfirmationFragment && fragment(host).getView() != null);
        PinConfirmationBinding pin = androidx.databinding.DataBindingUtil.getBinding(fragment(host).getView());
        assertTrue(pin.infoText.getText().toString().contains("+7 (900) 123-45-67"));
        // The server keys codes by the phone in digits only, with its country code.
        String code = server.lastSmsCode("+79001234567");
        assertNotNull(code);
        // Entering the full code confirms it with no button press, and the portal starts next.
        pin.pinView.setText(code);

        Activity portal = Driver.next();
        assertTrue(portal instanceof PortalActivity);
        assertFalse(AppUtils.getTokenKey().isEmpty());
        // neither the code sent nor the token received is written to the log
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApiRequest")) {
            // Checks every ApiRequest log line. The line itself is the failure message, so a leak
            // shows what was written.
            assertFalse(item.msg, item.msg.contains("\"password\":\"" + code) || item.msg.contains(AppUtils.getTokenKey()));
        }
    }

    @Test
    public void wrongCodeIsRejectedAndCleared() {
        Bundle args = new Bundle();
        // The code screen is opened directly with the phone to confirm, skipping the form.
        args.putString("phone_to_confirm", "+7 (900) 123-45-67");
        HostActivity host = host(NavigationScreen.PhoneConfirmation, args);
        PinConfirmationBinding pin = androidx.databinding.DataBindingUtil.getBinding(fragment(host).getView());

        // "0000" is not the issued code.
        pin.pinView.setText("0000");

        Driver.idleUntil(() -> pin.messageText.getText().length() > 0);
        assertEquals("Неверный код из СМС", pin.messageText.getText().toString());
        // A rejected code clears the pin field and stores no token.
        assertEquals("", pin.pinView.getText().toString());
        assertTrue(AppUtils.getTokenKey().isEmpty());
    }

    @Test
    public void aResendThatCannotBeSentLeavesTheCodeScreenWorking() {
        // no chain stored: the resend sends nothing
        Bundle args = new Bundle();
        args.putString("phone_to_confirm", "+7 (900) 123-45-67");
        HostActivity host = host(NavigationScreen.PhoneConfirmation, args);
        PinConfirmationBinding pin = androidx.databinding.DataBindingUtil.getBinding(fragment(host).getView());

        // The resend tap sends nothing here. The wrong code entered afterwards must still get its
        // message, showing the screen still handles input.
        pin.actionText.performClick();
        pin.pinView.setText("0000");

        Driver.idleUntil(() -> pin.messageText.getText().length() > 0);
        assertEquals("Неверный код из СМС", pin.messageText.getText().toString());
    }

    @Test
    public void resentCodeFromAnSmsSignsInToTheChosenOfTwoAccounts() {
        // With a chain stored, the resend can actually reach the server.
        saveChain();
        Bundle args = new Bundle();
        args.putString("phone_to_confirm", "+7 (903) 111-22-33");
        HostActivity host = host(NavigationScreen.PhoneConfirmation, args);
        PinConfirmationBinding pin = androidx.databinding.DataBindingUtil.getBinding(fragment(host).getView());

        pin.actionText.performClick();
        // the answer starts the resend countdown, which hides the resend action
        Driver.idleUntil(() -> pin.actionText.getVisibility() != View.VISIBLE);
        // Builds the SMS Retriever broadcast with a success status and a message that carries the
        // code the server issued for this phone.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(CommonStatusCodes.SUCCESS))
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE",
                        "<#> Код для входа: " + server.lastSmsCode("+79031112233") + "\nFA+9qCX9VSu");
        // Sent from the host so the app's receiver for SMS_RETRIEVED_ACTION gets it.
        host.sendBroadcast(sms);

        Driver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView accounts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, accounts.getCount());
        // Picks the second of the two accounts on this phone. The stored profile's barcode then
        // shows the second account was signed in.
        accounts.performItemClick(null, 1, 1);
        assertTrue(Driver.next() instanceof PortalActivity);
        assertEquals("2000000000103", Profile.Companion.load().getBarcode());
    }

    @Test
    public void phoneUnknownToTheServerShowsE1014() {
        // The server does not know this phone, and the error dialog shows the e1014 text.
        assertTrue(signInErrorTexts("9990000000", () -> { }).contains(
                RuntimeEnvironment.getApplication().getString(R.string.error_e1014)));
    }

    @Test
    public void signInThatCannotReachTheServerShowsTheError() {
        // The server is stopped after the form is ready and just before submit, so only the
        // sign-in request fails.
        assertTrue(signInErrorTexts("9001234567", server::stop).contains("Unexpected error happened"));
    }

    @Test
    public void countryCodePickedLastEnablesSubmit() {
        SignInViewModel form = new SignInViewModel(RuntimeEnvironment.getApplication());
        form.selectChain(new Chain("Fitness", 1, "FitCo Москва", "solutions.fitness.example", null, null, "₽"));
        form.setInputValid(true);
        form.onTermsChanged(new CheckBox(RuntimeEnvironment.getApplication()), true);
        // A chain, valid input and accepted terms are not enough; submit stays disabled without a
        // country code.
        assertFalse(form.getSubmitEnabled().get());

        form.selectCountryCode(new CountryCode("+7", "(###) ###-##-##"));
        // Selecting the country code last must recompute submitEnabled too.
        assertTrue(form.getSubmitEnabled().get());
    }

    @Test
    public void aScreenShownAgainWhileTheFirstHostLivesGetsItsOwnFragment() {
        HostActivity first = host(NavigationScreen.SignIn, null);
        HostActivity second = host(NavigationScreen.SignIn, null);
        // Two live hosts on the same screen must not share one fragment instance, and the second
        // must be attached with a view.
        assertTrue(fragment(first) != fragment(second));
        assertTrue(fragment(second).isAdded() && fragment(second).getView() != null);
    }

    @Test
    public void coldStartWithStoredTokenGoesStraightToTheMainScreen() {
        // signed in on an earlier launch of this build (a first launch clears the cache)
        RuntimeEnvironment.getApplication().getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE)
                .edit().putInt("version_code", 41006).apply();
        // The stored token lets the splash skip sign-in.
        AppUtils.setTokenKey(server.tokenFor("e1"));

        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the poll stores the first
        // non-null intent as it checks.
        Driver.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(PortalActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void maskWatcherInsertsMaskCharactersAndReportsAFullMask() {
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        // '#' marks the places in the mask that take typed characters, and every other mask
        // character is inserted automatically.
        MaskWatcher watcher = new MaskWatcher('#');
        List<Boolean> filled = new ArrayList<>();
        watcher.setMask("(###) ###-##");
        // Every report is collected, and the last element is the latest state.
        watcher.setMaskFilledListener(filled::add);
        input.addTextChangedListener(watcher);

        type(input, "9");
        // Typing 9 first inserts "(" ahead of it, and the mask is not yet full.
        assertEquals("(9", input.getText().toString());
        assertEquals(Boolean.FALSE, filled.get(filled.size() - 1));
        type(input, "0012345");
        // Nine digits fill "(###) ###-##" exactly, so the last report is TRUE.
        assertEquals("(900) 123-45", input.getText().toString());
        assertEquals(Boolean.TRUE, filled.get(filled.size() - 1));

        // erasing adds no mask characters back; typing again inserts them before the digit
        input.getText().delete(input.length() - 3, input.length());
        // Deleting the last three characters, "-45", leaves "(900) 123" with no mask characters
        // added back, and the mask reports not full.
        assertEquals("(900) 123", input.getText().toString());
        assertEquals(Boolean.FALSE, filled.get(filled.size() - 1));
        type(input, "4");
        // The next digit gets its "-" inserted before it.
        assertEquals("(900) 123-4", input.getText().toString());
    }

    // ---- helpers

    private Activity next() {
        ActivityController<? extends Activity> controller = Driver.nextController();
        hosts.add(controller);
        return controller.get();
    }

    private HostActivity host(NavigationScreen screen, Bundle bundle) {
        // The screen and the bundle travel as the fragmentType and bundle extras, and the bundle
        // may be null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra("fragmentType", screen).putExtra("bundle", bundle);
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
        hosts.add(controller);
        // The host adds its fragment after setup, so this waits until the container holds one.
        Driver.idleUntil(() -> fragment(controller.get()) != null);
        return controller.get();
    }

    /** Submits the sign-in form for the phone (chain saved, terms accepted), running beforeSubmit just before; the error dialog's texts. */
    private List<String> signInErrorTexts(String phone, Runnable beforeSubmit) {
        saveChain();
        SignInFragment signIn = (SignInFragment) fragment(host(NavigationScreen.SignIn, null));
        ConfirmationFormBinding form = signIn.getBinding();
        type(form.codeEditText, phone);
        form.agreeCheckBox.performClick();
        Driver.idleUntil(form.submitButton::isEnabled);
        beforeSubmit.run();
        form.submitButton.performClick();

        // The error appears as a CommonDialog in the sign-in fragment's child fragment manager.
        // Its texts are read only once its view exists.
        Driver.idleUntil(() -> signIn.getChildFragmentManager().findFragmentByTag("CommonDialog") != null);
        CommonDialog dialog = (CommonDialog) signIn.getChildFragmentManager().findFragmentByTag("CommonDialog");
        Driver.idleUntil(() -> dialog.getView() != null);
        return Driver.texts(dialog.getView());
    }

    private static void saveChain() {
        // Unlike the chain saved in other tests, this one carries a country code and mask, so the
        // form can validate the number.
        new Chain("Fitness", 1, "FitCo Москва", "solutions.fitness.example", null,
                new CountryCode("+7", "(###) ###-##-##"), "₽").save();
    }

    private static Fragment fragment(HostActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Types one character at a time, as a keyboard does. */
    private static void type(TextView input, String text) {
        for (char c : text.toCharArray()) {
            // Appending one character at a time lets each TextWatcher call see a single keystroke.
            // Setting the text would deliver the whole string at once.
            input.append(String.valueOf(c));
        }
    }
}
