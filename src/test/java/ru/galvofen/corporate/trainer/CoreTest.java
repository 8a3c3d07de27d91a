/*
 * Robolectric tests that run the app's Volley requests against a StubServer and check the dialogs
 * the app shows for Volley errors. Each network test passes a request to send, which puts it on
 * App.requestQueue and waits until one of its listeners adds a result to the shared answers list.
 * Because both listeners of every request are answers::add, success and failure come back the same
 * way, in the order requests were sent. Whether the server accepts a request depends on the token
 * set with AppUtils.setTokenKey, so tests send refused requests before setting it. Dialog tests go
 * through dialogFor, which shows the error, reads the dialog's texts and presses OK.
 */
package ru.galvofen.corporate.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import api.AppUtils;
import api.TrainerApi;
import api2.ApiEndpoint;
import api2.ApiRequest;
import app.dialog.CommonDialog;
import navigation.NavigationScreen;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Auth;
import ru.galvofen.corporate.trainer.core.model.entities.AuthRequest;
import ru.galvofen.corporate.trainer.core.model.entities.Profile;
import ru.galvofen.corporate.trainer.navigation.HostActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * Expected message both for an empty 500 body and for an error that has no network response at
     * all.
     */
    private static final String GENERIC = "Ошибка при подключении к сервису, попробуйте позднее. Если ошибка повторяется - обратитесь в тех.поддержку";
    private StubServer server;
    /**
     * Filled by both the success and error listeners; send removes the first entry, so a request
     * that answered twice or never would shift or stall every later send in the test.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // A fresh server reference before each test; tokenFor is asked of this same instance
        // later.
        server = Driver.server();
    }

    @Test
    public void trainerApiSendsTokenRequestNameAndBodyAndReadsAnArray() throws Exception {
        // No token is set yet, so the search is refused and the error listener delivers a
        // VolleyError whose networkResponse carries the 401.
        assertEquals(401, ((VolleyError) send(new TrainerApi().searchCustomers("g2", "ова", answers::add, answers::add))).networkResponse.statusCode);

        AppUtils.setTokenKey(server.tokenFor("e1"));
        Request<?> search = new TrainerApi().searchCustomers("g2", "ова", answers::add, answers::add);
        // With the e1 token, searching "ова" in gym g2 returns a JSON array of two customers, in
        // the order checked below.
        JSONArray found = (JSONArray) send(search);
        assertEquals(2, found.length());
        assertEquals("Морозова", found.getJSONObject(0).getString("lastName"));
        assertEquals("Новикова", found.getJSONObject(1).getString("lastName"));
        // The language header is taken from the device locale when the headers are read.
        assertEquals(Locale.getDefault().getLanguage(), search.getHeaders().get("language"));
    }

    @Test
    public void oneTrainerApiGivesEachRequestItsOwnHeadersAndTimeout() throws Exception {
        TrainerApi api = new TrainerApi();
        // refused before sign-in: Volley hands a 401 to the request's retry policy
        assertEquals(401, ((VolleyError) send(api.getDebtsReport(answers::add, answers::add))).networkResponse.statusCode);

        // The search's header map is taken before the same api builds another request's headers,
        // so the assertions show that the second request did not overwrite the first one's map.
        Request<?> search = api.searchCustomers("g2", "ова", answers::add, answers::add);
        Map<String, String> headers = search.getHeaders();
        api.getDebtsReport(answers::add, answers::add).getHeaders();
        assertEquals("employeeGetCustomers", headers.get("request"));
        // 30000 ms is the timeout expected on every request this api builds.
        assertEquals(30000, search.getTimeoutMs());
    }

    @Test
    public void apiRequestSendsItsBodyAndTurnsErrorBodiesIntoMessages() throws Exception {
        // An unknown phone makes sign-in fail, and ApiRequest turns the error body into the
        // VolleyError message.
        assertEquals("employeeNotFoundPhone", ((VolleyError) send(new ApiRequest<Auth>(ApiEndpoint.SignIn, Auth.class,
                new AuthRequest("+79990000000", 1, true, "Customer", "Android"), answers::add, answers::add))).getMessage());
        Auth auth = (Auth) send(new ApiRequest<Auth>(ApiEndpoint.SignIn, Auth.class,
                new AuthRequest("+79001234567", 1, true, "Customer", "Android"), answers::add, answers::add));
        assertEquals("Ok", auth.getResult());
        // Without a token the profile request fails; its error body becomes the message "Требуется
        // авторизация".
        assertEquals("Требуется авторизация", ((VolleyError) send(new ApiRequest<Profile>(ApiEndpoint.UserProfile, Profile.class,
                null, answers::add, answers::add))).getMessage());

        AppUtils.setTokenKey(server.tokenFor("e1"));
        ApiRequest<Profile> request = new ApiRequest<>(ApiEndpoint.UserProfile, Profile.class, null, answers::add, answers::add);
        Profile profile = (Profile) send(request);
        // The profile's fields come from the response body parsed into Profile, including the
        // birthday, formatted here as dd.MM.yyyy.
        assertEquals("Иванов", profile.getLastName());
        assertEquals("12.04.1988", profile.getBirthday().toString("dd.MM.yyyy"));
        assertEquals(Locale.getDefault().getLanguage(), request.getHeaders().get("language"));
    }

    @Test
    public void volleyErrorsShowTheirDialogs() {
        // A plain AppCompatActivity is enough to host each error dialog.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertTrue(dialogFor(activity, new NoConnectionError()).contains("Ошибка при подключении к интернету, проверьте соединение."));
        // A 403 whose JSON body has title and description shows those two as the dialog's title
        // and message.
        List<String> forbidden = dialogFor(activity, error(403, "{\"result\":\"NoRights\",\"title\":\"Доступ закрыт\",\"description\":\"Нет прав\"}"));
        assertEquals(List.of("Доступ закрыт", "Нет прав"), forbidden.subList(0, 2));
        // With no readable body, or with no response at all, the dialog falls back to "Ошибка" and
        // GENERIC.
        assertEquals(List.of("Ошибка", GENERIC), dialogFor(activity, error(500, "")).subList(0, 2));
        assertEquals(List.of("Ошибка", GENERIC), dialogFor(activity, new VolleyError("timeout")).subList(0, 2));
        // Unlike the 401 case, none of these dialogs finishes the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDialogLeftOpenByADestroyedActivityDoesNotBlockTheNextOne() {
        ActivityController<AppCompatActivity> first = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // This dialog is never dismissed; the activity is destroyed while it is still open.
        AppUtils.showVolleyError(first.get(), new NoConnectionError());
        first.pause().stop().destroy();

        Activity second = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The second activity must still get its own dialog for a new error.
        assertEquals(List.of("Ошибка", GENERIC), dialogFor(second, error(500, "")).subList(0, 2));
    }

    @Test
    public void unauthorizedDialogOkClearsTheCacheAndOpensSignIn() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A non-empty token is set so the test can see the 401 dialog empty it.
        AppUtils.setTokenKey("stale");
        List<String> texts = dialogFor(activity, error(401, ""));
        assertEquals(List.of("Ошибка авторизации", "Вы не авторизованы в системе и будете перенаправлены на экран входа."), texts.subList(0, 2));
        // Pressing OK on the 401 dialog clears the stored token to an empty string.
        assertEquals("", AppUtils.getTokenKey());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen is opened through HostActivity with NavigationScreen.SignIn in the
        // "fragmentType" extra, and the current activity finishes.
        assertEquals(NavigationScreen.SignIn, next.getSerializableExtra("fragmentType"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCommonDialogComesBackWithItsTextsAfterARotation() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // Message, title and true; after the rotation the cancel button is expected to be visible.
        new CommonDialog("Нет связи с сервером", "Ошибка", true).show(screen.get().getSupportFragmentManager(), "CommonDialog");
        Driver.idleUntil(() -> true);
        // recreate destroys and rebuilds the activity, and the fragment manager restores the
        // dialog under its tag, so its texts must survive without going through the constructor
        // again.
        screen.recreate();
        Driver.idleUntil(() -> true);
        CommonDialog dialog = (CommonDialog) screen.get().getSupportFragmentManager().findFragmentByTag("CommonDialog");
        assertTrue(Driver.texts(dialog.requireView()).containsAll(List.of("Ошибка", "Нет связи с сервером")));
        assertEquals(android.view.View.VISIBLE, dialog.requireView().findViewById(R.id.btnCancel).getVisibility());
    }

    // ---- helpers

    /** Adds the request to the app's queue and gives its answer: the response or the VolleyError. */
    private Object send(Request<?> request) {
        App.requestQueue.add(request);
        // The answer is taken only after the condition that some listener has added one holds.
        Driver.idleUntil(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    private static VolleyError error(int status, String body) {
        // The status and UTF-8 body are wrapped in a NetworkResponse with notModified false,
        // network time 0 and no headers, the way AppUtils reads a server's error reply.
        return new VolleyError(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0, new ArrayList<>()));
    }

    /** Shows the error, gives the texts of the dialog it opens and presses its OK (which must close it). */
    private static List<String> dialogFor(Activity activity, VolleyError error) {
        AppUtils.showVolleyError(activity, error);
        // Waits until the newest dialog is showing, because showVolleyError may open it later.
        Driver.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = Driver.texts(dialog.getWindow().getDecorView());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close keeps a later dialogFor from reading this one as the
        // latest dialog.
        Driver.idleUntil(() -> !dialog.isShowing());
        return texts;
    }
}
