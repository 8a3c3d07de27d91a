/*
 * Drives the notification feed and the push-message service under Robolectric against a
 * StubServer, checking paging, pull-to-refresh, mark-all-read, tapping an item, and what each kind
 * of push does. setUp signs in as e1, saves a chain and clears FeatureFlags.reloadUnreadCount, so
 * tests that wait for that flag only pass once the code under test sets it. Every feed opened
 * through openFeed is recorded in started and torn down after the test. The helpers deliver, post
 * and deviceToken hand a push straight to MyFirebaseMessagingService and read the server's own
 * state through its request endpoint, so assertions cover both the screen and what reached the
 * server.
 */
package ru.galvofen.corporate.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

import api.AppUtils;
import api.FeatureFlags;
import app.trainer.adapters.NotificationAdapter;
import ru.galvofen.corporate.trainer.activities.NotificationActivity;
import ru.galvofen.corporate.trainer.activities.PortalActivity;
import ru.galvofen.corporate.trainer.activities.TrainingEventActivity;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;
import ru.galvofen.corporate.trainer.services.MyFirebaseMessagingService;
import stubserver.StubServer;

/** The notification feed (e1 has 23 notifications, 4 unread, pages of 10) and the push messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /** A stand-in of its own for each test: these tests mark notifications read. */
    private StubServer server;
    /**
     * The token the server issued for e1. It is stored in AppUtils for the app and also sent by
     * post as auth-key, so the test reads the same account the app writes to.
     */
    private String token;
    /**
     * Controllers opened by openFeed, all destroyed in tearDown so no activity outlives its test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        server = Driver.server();
        token = server.tokenFor("e1");
        AppUtils.setTokenKey(token);
        new Chain("Fitness", 1, "FitCo Москва", "solutions.fitness.example", null, null, "₽").save();
        // A flag shared across tests; resetting it makes a later wait on it prove that this test's
        // action set it.
        FeatureFlags.reloadUnreadCount = false;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Steps through the lifecycle in order so each activity is paused and stopped before
            // it is destroyed.
            c.pause().stop().destroy();
        }
    }

    private NotificationActivity openFeed() {
        ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class).setup();
        started.add(c);
        // Returns only after the first page of 10 is bound and its loading indicator has gone.
        idleUntil(c.get(), 10);
        return c.get();
    }

    private static RecyclerView list(NotificationActivity a) {
        return a.findViewById(R.id.rv_notifications);
    }

    /**
     * A page counts as loaded only when the adapter holds exactly count items and pb_bottom is
     * GONE, so the wait ends after the request finishes, not just when rows appear.
     */
    private static void idleUntil(NotificationActivity a, int count) {
        Driver.idleUntil(() -> list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == count
                && a.findViewById(R.id.pb_bottom).getVisibility() == View.GONE);
    }

    @Test
    public void scrollingToTheEndLoadsTheOlderPages() {
        NotificationActivity feed = openFeed();
        // Reaching the last row of a page loads the next one. With 23 notifications in pages of
        // 10, the count goes 10, then 20, then 23 with a last page of 3.
        list(feed).scrollToPosition(9);
        idleUntil(feed, 20);
        list(feed).scrollToPosition(19);
        idleUntil(feed, 23);
    }

    @Test
    public void pullToRefreshReplacesTheListInsteadOfAppendingIt() throws Exception {
        NotificationActivity feed = openFeed();
        list(feed).scrollToPosition(9);
        idleUntil(feed, 20);

        SwipeRefreshLayout swipe = feed.findViewById(R.id.swiperefresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reflection reads
        // it so the app's refresh callback can be called directly, without simulating a swipe
        // gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Driver.idleUntil(() -> !swipe.isRefreshing());
        // 10 rather than 20 shows the refreshed first page replaced the two loaded pages instead
        // of being appended to them.
        assertEquals(10, list(feed).getAdapter().getItemCount());
        // paging goes on from the refreshed first page
        list(feed).scrollToPosition(9);
        idleUntil(feed, 20);
    }

    @Test
    public void markAllReadSendsAnEmptyNoteIdAndStoresTheCountForTheBadge() {
        NotificationActivity feed = openFeed();
        shadowOf(feed).clickMenuItem(R.id.read_notification);
        // The flag turning true is the sign that the mark-all request has completed.
        Driver.idleUntil(() -> FeatureFlags.reloadUnreadCount);
        for (int i = 0; i < list(feed).getChildCount(); i++) {   // every row shown grey
            assertEquals(ContextCompat.getColor(feed, R.color.background_gray),
                    ((ColorDrawable) list(feed).getChildAt(i).findViewById(R.id.layout_container).getBackground()).getColor());
        }
        // The stored badge count and, on the next line, the server's own unread count must both be
        // 0.
        assertEquals(0, AppUtils.getUnreadNotificationsCount());
        assertEquals(0, post("unreadnotificationcount").get("quantity").getAsInt());
    }

    @Test
    public void tappingAPersonalServiceMarksItReadAndOpensItsEvent() {
        NotificationActivity feed = openFeed();
        // the newest one, n01: unread, about booking B-1010
        list(feed).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click starts TrainingEventActivity, and its intent carries the notification
        // serialized as JSON in the "event" extra.
        Intent event = shadowOf(feed).getNextStartedActivity();
        assertEquals(TrainingEventActivity.class.getName(), event.getComponent().getClassName());
        JsonObject item = JsonParser.parseString(event.getStringExtra("event")).getAsJsonObject();
        assertEquals("B-1010", item.get("docId").getAsString());
        assertEquals("PersonalService", item.get("type").getAsString());
        // 4 unread minus the tapped one leaves 3. The mark-read request is asynchronous, so this
        // waits for it rather than asserting at once.
        Driver.idleUntil(() -> AppUtils.getUnreadNotificationsCount() == 3);
    }

    @Test
    public void aNotificationWithoutADateShowsNoDateAndNoHeaderOfItsOwn() {
        // A bare host activity lets NotificationAdapter be tested on its own, with no feed screen
        // or network.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The date comes from LocalDate.now(), so this item always falls on today and gets the
        // today header.
        String today = "{title:'Сегодняшнее',date:'" + java.time.LocalDate.now() + "T10:00:00'}";
        ArrayList<ru.galvofen.corporate.trainer.core.model.entities.Notification> feed = CustomersTest.parse("[" + today + "]",
                ru.galvofen.corporate.trainer.core.model.entities.Notification.class);
        RecyclerView list = CustomersTest.list(host);
        // The change inserts a notification with only a title at index 0, ahead of today's.
        CustomersTest.showAndChange(list, new NotificationAdapter(host, feed), () -> feed.addAll(0,
                CustomersTest.parse("[{title:'Без даты'}]", ru.galvofen.corporate.trainer.core.model.entities.Notification.class)));
        String todayText = host.getString(R.string.today);
        // The dateless row adds only its title, with no date label and no header. The dated row
        // keeps the today header before it and its own date shown as the today text.
        assertEquals(List.of("Без даты", todayText, "Сегодняшнее", todayText), Driver.texts(list));
    }

    @Test
    public void pushUpdateScheduleSendsTheLocalBroadcastTheScheduleReloadsOn() {
        Intent[] got = new Intent[1];
        // The receiver listens on the local broadcast manager for "update_schedule". The
        // one-element array lets the anonymous class hand back the intent.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        }, new IntentFilter("update_schedule"));
        // Arguments alternate key and value: a data JSON with action updateSchedule, plus a
        // top-level dataId.
        deliver("data", "{\"action\":\"updateSchedule\",\"objectId\":\"B-1010\"}", "dataId", "B-1010");
        Driver.idleUntil(() -> got[0] != null);
        assertEquals("B-1010", got[0].getStringExtra("dataId"));
        assertTrue(FeatureFlags.reloadUnreadCount);
        // This push has data but no title or text, and no system notification is posted.
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void aNewTokenAndThePushRegisterDeviceRegisterTheDeviceWithTheStoredChain() {
        // setupService runs the service's onCreate before onNewToken is called.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("fcm-1");
        // The server's config answer shows the device token registered for e1. Registration is
        // asynchronous, hence the wait.
        Driver.idleUntil(() -> "fcm-1".equals(deviceToken()));

        // The stored Firebase token is changed before the registerDevice push, so the wait below
        // proves the push re-registered with the stored value.
        AppUtils.setFirebaseToken("fcm-2");
        deliver("data", "{\"action\":\"registerDevice\"}");
        Driver.idleUntil(() -> "fcm-2".equals(deviceToken()));
        // Re-registering the device leaves the stored sign-in token unchanged.
        assertEquals(token, AppUtils.getTokenKey());
    }

    @Test
    public void aPushWithTitleAndTextShowsANotificationThatOpensThePortal() {
        String data = "{\"noteId\":\"n01\",\"objectId\":\"B-1010\",\"objectType\":\"PersonalService\"}";
        deliver("data", data, "title", "Новая запись", "text", "Кузнецова Анна записана на 12:00");

        List<Notification> shown = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        // The notification uses App.channelId, and the following line checks that this channel is
        // actually registered with the manager.
        assertEquals(App.channelId, n.getChannelId());
        assertNotNull(notificationManager().getNotificationChannel(n.getChannelId()));
        assertEquals("Новая запись", shadowOf(n).getContentTitle().toString());
        assertEquals("Кузнецова Анна записана на 12:00", shadowOf(n).getContentText().toString());
        // getSavedIntent exposes the intent behind the PendingIntent: it targets PortalActivity
        // and carries the push's data JSON unchanged in notificationData.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PortalActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(data, tap.getStringExtra("notificationData"));

        // the next push's notification opens its own data
        String next = "{\"noteId\":\"n02\",\"objectId\":\"B-1011\",\"objectType\":\"PersonalService\"}";
        deliver("data", next, "title", "Новая запись", "text", "Петров Иван записан на 13:00");
        // The notification taken here is compared with the second push's data, proving its tap
        // intent carries n02's data rather than the first push's.
        Notification latest = shadowOf(notificationManager()).getAllNotifications().get(0);
        assertEquals(next, shadowOf(latest.contentIntent).getSavedIntent().getStringExtra("notificationData"));
    }

    // ---------------------------------------------------------------- helpers

    private static void deliver(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // keyValues are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        // Each delivery sets up a fresh service instance and calls onMessageReceived
        // synchronously.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The device token the stand-in holds for the signed-in token (its "config" answer). */
    private String deviceToken() {
        JsonObject config = post("config");
        // Returns null when the config answer has no tokenInfo, that is, before any device is
        // registered.
        return config.has("tokenInfo") ? config.getAsJsonObject("tokenInfo").get("deviceToken").getAsString() : null;
    }

    private JsonObject post(String request) {
        try {
            // Sends the request name in the "request" header, the token as auth-key, and an empty
            // JSON object as the body. The answer is parsed as a JSON object.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/API/hs/external/request").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("request", request);
            c.setRequestProperty("auth-key", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            // An IOException becomes an AssertionError, so the test fails without callers
            // declaring a checked exception.
            throw new AssertionError(e);
        }
    }
}
