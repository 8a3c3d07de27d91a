/*
 * Shows the user's notifications as a paged list. setupViews wires an endless-scroll listener and
 * pull-to-refresh, and both feed loadNotifications, which asks the trainer API for a page keyed by
 * the date of the last loaded item. The first request comes from onCreate with no date. Each
 * response either replaces the adapter or appends to it, then hides both progress bars. The
 * options menu marks every notification read on the server and in the adapter, and raises
 * FeatureFlags.reloadUnreadCount so PortalActivity reloads its unread count on resume.
 */
package ru.galvofen.corporate.trainer.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.trainer.adapters.NotificationAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import api.AppUtils;
import api.FeatureFlags;
import api.TrainerApi;

import java.util.ArrayList;

import listeners.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Notification;

import utils.datetime.DateTime;

public class NotificationActivity extends BaseTrainerActivity {


    LinearLayout emptyLayout;
    RecyclerView notificationsList;
    LinearLayoutManager layoutManager;
    ProgressBar bottomProgressBar;
    ProgressBar progressBar;
    /**
     * Null until the first response arrives; the scroll listener and the menu handler both test it
     * to know whether a list exists yet.
     */
    NotificationAdapter notificationsAdapter;
    SwipeRefreshLayout swipeRefresh;


    private void setupViews() {

        progressBar = findViewById(R.id.progress_bar);
        bottomProgressBar = findViewById(R.id.pb_bottom);
        emptyLayout = findViewById(R.id.ll_empty);
        notificationsList = findViewById(R.id.rv_notifications);
        layoutManager = new LinearLayoutManager(this);
        notificationsList.setLayoutManager(layoutManager);
        swipeRefresh = findViewById(R.id.swiperefresh);

        // The page counters that EndlessScrollListener passes are ignored; the next page is keyed
        // by getLastDate of the current adapter instead.
        notificationsList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, int lastVisibleItemPosition) {
                // Before the first response there is nothing to page from, so scrolling requests
                // nothing.
                if (notificationsAdapter != null) {
                    loadNotifications(notificationsAdapter.getLastDate());
                    bottomProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A null date requests the first page, and the response handler then swaps in a
                // new adapter rather than appending.
                loadNotifications(null);
                swipeRefresh.setRefreshing(true);
            }
        });

    }

    /**
     * A null date sends an empty string; otherwise the date is formatted as year-month-day, a
     * literal T, then hours, minutes and seconds, with no zone or milliseconds.
     */
    private void loadNotifications(DateTime lastDate) {

        String lastDateText = "";

        if (lastDate != null) {
            lastDateText = lastDate.toString("yyyy-MM-dd'T'HH:mm:ss");
        }

        // Volley delivers listener callbacks on the main thread, so the handlers below can touch
        // views directly.
        requestQueue.add(new TrainerApi().getNotifications(lastDateText, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // Refreshing is cleared on every response, including scroll loads where it was
                // never set.
                swipeRefresh.setRefreshing(false);
                // The TypeToken keeps the generic element type that erasure would lose, so Gson
                // builds Notification objects rather than maps.
                ArrayList<Notification> notifications = AppUtils.createGson()
                        .fromJson(response.toString(), new TypeToken<ArrayList<Notification>>() {
                        }.getType());

                // The first page (the first load or a pull-to-refresh) creates a new adapter that
                // replaces the list; every later page is appended to it.
                if (notificationsAdapter == null || lastDate == null) {
                    notificationsAdapter = new NotificationAdapter(NotificationActivity.this, notifications);
                    NotificationActivity.this.notificationsList.setAdapter(notificationsAdapter);
                } else {
                    notificationsAdapter.addNotifications(notifications);
                }

                // Both indicators are hidden whichever one this request showed.
                NotificationActivity.this.progressBar.setVisibility(View.GONE);
                NotificationActivity.this.bottomProgressBar.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error path resets the same indicators as success, so a failed page does not
                // leave a spinner running.
                swipeRefresh.setRefreshing(false);
                AppUtils.showVolleyError(NotificationActivity.this, volleyError);

                NotificationActivity.this.progressBar.setVisibility(View.GONE);
                NotificationActivity.this.bottomProgressBar.setVisibility(View.GONE);
            }
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        setupViews();
        loadNotifications(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.notification_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the read-all item is handled here; every item, including that one, still goes on to
        // the base class.
        int id = item.getItemId();
        if (id == R.id.read_notification) {

            // With no list loaded, no request is sent and the event is reported as not handled.
            if (notificationsAdapter == null) return false;
            // Only a success listener is passed, with an empty id; the reply carries the new
            // unread total in quantity.
            requestQueue.add(new TrainerApi().markNotificationRead("", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    if (response.has("quantity")) {
                        AppUtils.setUnreadNotificationsCount(response.optInt("quantity"));
                        // PortalActivity.onResume sees this flag and fetches the unread count
                        // again; it clears the flag once a count arrives.
                        FeatureFlags.reloadUnreadCount = true;
                    }
                }
            }));

            // The adapter is marked read at once, without waiting for the server reply.
            notificationsAdapter.markAllRead();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.requestQueue != null) {
            // Volley cancels every queued request whose tag equals App.instance, and a cancelled request
            // delivers nothing to its listeners.
            this.requestQueue.cancelAll(App.instance);
        }
    }

}
