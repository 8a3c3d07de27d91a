/*
 * Hosts the main screens as fragments behind a bottom navigation bar and a toolbar with a profile
 * button and a notification badge. showFragment is the one route for switching: it picks the slide
 * direction by comparing fixed screen indexes, reuses a fragment already added under its simple
 * class name or adds the new one with that tag, hides the others, pushes to the back stack, and
 * updates currentFragment and the highlighted tab. The schedule has portrait and landscape
 * variants, chosen from the orientation at creation, tab tap, back press and configuration change.
 * On creation it handles a notification passed in the intent and fetches the messaging token to
 * register the device; onResume refreshes the badge and sends the user to GymsActivity when no gym
 * is stored.
 */
package ru.galvofen.corporate.trainer.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.customers.CustomersTabsFragment;
import app.customers.DebtsReportFragment;
import app.customers.PlanFactFragment;
import app.customers.ScheduleFragment;
import fragments.ScheduleLandscapeFragment;

import api2.ApiEndpoint;
import api2.ApiRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import api.AppRater;
import api.AppUtils;
import api.Constants;
import api.FeatureFlags;
import api.RequestSigner;
import api.TrainerApi;

import org.json.JSONObject;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;
import ru.galvofen.corporate.trainer.core.model.entities.Notification;
import ru.galvofen.corporate.trainer.core.model.entities.RegisterDevice;
import ru.galvofen.corporate.trainer.core.model.entities.RegisterDeviceRequestObject;
import ru.galvofen.corporate.trainer.core.model.entities.ScheduleItem;

import utils.datetime.DateTime;

public class PortalActivity extends BaseTrainerActivity {

    BottomNavigationView bottomNav;
    /**
     * Found only after the options menu is created, so it is null until then.
     */
    TextView notificationBadge;
    SharedPreferences prefs;

    /**
     * Set in onCreate before any transaction, so showFragment and onConfigurationChanged read its
     * class without a null check.
     */
    Fragment currentFragment;

    /**
     * Получить индекс фрагемента
     */
    private int fragmentIndex(Fragment fragment) {

        // Ranks screens in bottom-bar order for slide direction: Schedule 1, Debts 2, PlanFact 3,
        // Customers 4. Null and any other class, ScheduleLandscapeFragment included, give 0.
        if (fragment == null) return 0;

        if (fragment.getClass().getSimpleName().equals(ScheduleFragment.class.getSimpleName())) {
            return 1;
        } else if (fragment.getClass().getSimpleName().equals(DebtsReportFragment.class.getSimpleName())) {
            return 2;
        } else if (fragment.getClass().getSimpleName().equals(PlanFactFragment.class.getSimpleName())) {
            return 3;
        } else if (fragment.getClass().getSimpleName().equals(CustomersTabsFragment.class.getSimpleName())) {
            return 4;
        }

        return 0;
    }

    /**
     * загружаем  количество непрочитанных уведомлений
     */
    private void loadNotificationCount() {

        requestQueue.add(new TrainerApi().getUnreadNotificationCount(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The flag is cleared only when a count actually arrives, so after a failed or
                // count-less reply the next onResume asks again.
                if (response != null && response.has("quantity")) {
                    AppUtils.setUnreadNotificationsCount(response.optInt("quantity"));
                    updateNotificationBadge();
                    FeatureFlags.reloadUnreadCount = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppUtils.showToast(getString(R.string.error_notifications_count_loading));
            }
        }));
    }

    /**
     * Проверяет, видимый ли фрагмент
     */
    private boolean isFragmentVisible(String fragmentName) {
        // Looks up by tag, which showFragment sets to the simple class name; a fragment that is
        // added but hidden counts as not visible.
        return getSupportFragmentManager().findFragmentByTag(fragmentName) != null && getSupportFragmentManager().findFragmentByTag(fragmentName).isVisible();
    }

    /**
     * Возвращает true, если едем вперед: то есть возвращаемся в более ранний экран
     * Возвращает false, если едем назад
     */
    private boolean isMovingForward(Fragment fragmentToShow) {

        int currentIndex = fragmentIndex(currentFragment);
        int indexToGo = fragmentIndex(fragmentToShow);

        // A smaller index is a screen further left. Going from PlanFact (3) to Schedule (1) gives
        // true and slides in from the left; equal indexes give false.
        return indexToGo < currentIndex;
    }

    /**
     * Сохраняет полученный токен и регистрирует устройство
     */
    private void onTokenReceived(String token) {

        if (token == null) return;
        // Stored first because registerDevice reads it back through AppUtils.getFirebaseToken.
        AppUtils.setFirebaseToken(token);
        registerDevice();
    }

    /**
     * Обрабатываем открытие уведомления, переданного в интенте
     */
    private void handleNotificationIntent(Intent intent) {

        if (intent == null) {
            return;
        }
        if (intent.getExtras() == null) {
            return;
        }
        // Only extras holding a non-empty notificationData JSON string are handled; a normal
        // launch returns here.
        if (TextUtils.isEmpty(intent.getExtras().getString("notificationData"))) {
            return;
        }

        Notification notification = AppUtils.createGson().fromJson(
                intent.getExtras().getString("notificationData"),
                Notification.class);

        if (notification == null) {
            return;
        }

        // Marks this one notification read by its noteId. There is no error listener, and the
        // badge updates only when the reply holds quantity.
        requestQueue.add(new TrainerApi().markNotificationRead(notification.noteId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("quantity")) {
                    AppUtils.setUnreadNotificationsCount(response.optInt("quantity"));
                    updateNotificationBadge();
                }
            }
        }));


        // Only the document id and type are filled in; TrainingEventActivity receives this partial
        // item as JSON in the event extra.
        ScheduleItem event = new ScheduleItem();
        event.docId = notification.objectId;
        event.type = notification.objectType;

        Intent i = new Intent(PortalActivity.this, TrainingEventActivity.class);
        String json = AppUtils.createGson().toJson(event);
        i.putExtra("event", json);
        startActivity(i);
    }

    private void registerDevice() {

        Chain chain = Chain.Companion.load();
        // Without a loaded chain, or with code 0, the device is not registered.
        if (chain == null || chain.getCode() == 0){
            return;
        }

        // Milliseconds cut to whole seconds. The same value is sent as the timestamp and signed by
        // RequestSigner, so the two agree.
        long timestamp = new DateTime().getInMillis() / 1000;

        RegisterDeviceRequestObject requestObject = new RegisterDeviceRequestObject(
                chain.getCode(),
                AppUtils.getFirebaseToken(),
                timestamp,
                RequestSigner.sign(timestamp),
                "Employee",
                41006,
                Build.MODEL,
                "Android",
                String.valueOf(Build.VERSION.SDK_INT));

        // The returned token replaces the stored token key; the error listener is empty, so a
        // failed registration leaves the previous key as it was.
        requestQueue.add(new ApiRequest<>(
                ApiEndpoint.RegisterDevice,
                RegisterDevice.class,
                requestObject,
                new Response.Listener<RegisterDevice>() {
                    @Override
                    public void onResponse(RegisterDevice response) {
                        AppUtils.setTokenKey(response.getToken());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }));
    }

    /**
     * Обработка нажатий BottomNavigationView
     */
    private void setupBottomNavigation() {

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Each tap builds a new instance; showFragment drops it in favour of one already
                // added under the same name.
                Fragment fragmentToLoad = null;

                switch (item.getItemId()) {
                    case R.id.mi_schedule:
                        // The schedule variant follows the orientation at the moment of the tap.
                        fragmentToLoad = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                                ? new ScheduleFragment() : new ScheduleLandscapeFragment();
                        break;
                    case R.id.mi_debts:
                        fragmentToLoad = new DebtsReportFragment();
                        break;
                    case R.id.mi_plan_fact:
                        fragmentToLoad = new PlanFactFragment();
                        break;
                    case R.id.mi_search:
                        fragmentToLoad = new CustomersTabsFragment();
                        break;
                }

                AppUtils.hideKeyboard(PortalActivity.this);

                if (fragmentToLoad != null) {
                    showFragment(fragmentToLoad);
                }

                // Returning true lets the tapped item be shown as selected even when no fragment
                // matched.
                return true;
            }
        });
    }

    /**
     * Показывает переданный фрагмент и скрывает все остальные
     */
    private void hideOtherFragments(FragmentTransaction transaction, Fragment fragment) {

        // Matching is by simple class name, so every added instance of the target's class is shown
        // and every other fragment hidden.
        for (Fragment fr : getSupportFragmentManager().getFragments()) {
            if (fr.getClass().getSimpleName().equals(fragment.getClass().getSimpleName())) {
                transaction.show(fr);
            } else {
                transaction.hide(fr);
            }
        }

    }

    /**
     * Подсвечиваем выбранный элемент
     */
    @SuppressLint("RestrictedApi")
    private void updateNavSelection(Fragment fragment) {

        if (fragment == null) return;

        int labelRes = 0;

        // Works on the internal item views, hence the RestrictedApi suppression. The loop and
        // indexes rely on four items in the order schedule, debts, plan-fact, customers; both the
        // item view and the menu item are checked so the view and the menu agree.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
        String fragmentName = fragment.getClass().getSimpleName();

        for (int i = 0; i < 4; i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
            item.setChecked(false);
        }

        // Both schedule variants map to the first tab.
        if (fragmentName.equals(ScheduleFragment.class.getSimpleName()) ||
                fragmentName.equals(ScheduleLandscapeFragment.class.getSimpleName())) {

            labelRes = R.string.nav_schedule;
            BottomNavigationItemView nvItem = (BottomNavigationItemView) menuView.getChildAt(0);
            nvItem.setChecked(true);
            bottomNav.getMenu().getItem(0).setChecked(true);

        } else if (fragmentName.equals(DebtsReportFragment.class.getSimpleName())) {
            labelRes = R.string.nav_debts_report;
            BottomNavigationItemView nvItem = (BottomNavigationItemView) menuView.getChildAt(1);
            nvItem.setChecked(true);
            bottomNav.getMenu().getItem(1).setChecked(true);

        } else if (fragmentName.equals(PlanFactFragment.class.getSimpleName())) {
            labelRes = R.string.nav_plan_fact;
            BottomNavigationItemView nvItem = (BottomNavigationItemView) menuView.getChildAt(2);
            nvItem.setChecked(true);
            bottomNav.getMenu().getItem(2).setChecked(true);

        } else if (fragmentName.equals(CustomersTabsFragment.class.getSimpleName())) {
            labelRes = R.string.nav_customers;
            BottomNavigationItemView nvMenuItem = (BottomNavigationItemView) menuView.getChildAt(3);
            nvMenuItem.setChecked(true);
            bottomNav.getMenu().getItem(3).setChecked(true);
        } else {
            // An unknown fragment leaves every item view unchecked and the title unchanged.
            return;
        }

        setTitleFromRes(labelRes);
    }

    /**
     * Инициализация toolbar
     */
    @Override
    protected void setupToolbar(View root) {

        // toolbar belongs to the base class. Its navigation icon becomes a user icon that opens
        // ProfileActivity instead of going up.
        toolbar = root.findViewById(R.id.toolbar);

        if (toolbar != null) {

            if (this.isToolbarEnabled()) {

                setSupportActionBar(toolbar);

                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(PortalActivity.this, ProfileActivity.class));
                        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
                    }
                });

                // The title is shown because updateNavSelection sets it from the selected screen.
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_user);
            } else {

                toolbar.setVisibility(View.GONE);
            }
        }
    }

    public boolean isActionBarVisible() {

        if (getSupportActionBar() != null) {
            return getSupportActionBar().isShowing();
        } else {
            // Without a support action bar, the bottom bar's visibility is the answer instead.
            return bottomNav != null && bottomNav.getVisibility() == View.VISIBLE;
        }
    }

    public void setTitleFromRes(int labelRes) {
        setTitle(labelRes);
    }

    /**
     * Hides or shows the action bar and the bottom bar together; the action bar is still handled
     * when bottomNav is null.
     */
    public void setBottomNavVisible(boolean needViewBottomNav) {

        if (!needViewBottomNav) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            if (bottomNav == null) return;
            bottomNav.setVisibility(View.GONE);
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            if (bottomNav == null) return;
            bottomNav.setVisibility(View.VISIBLE);
        }
    }

    public void showFragment(Fragment fragmentToShow) {

        // Already current and on screen: nothing to do, so repeated taps and onResume add no
        // transactions.
        if (currentFragment.getClass().getSimpleName().equals(fragmentToShow.getClass().getSimpleName())) {
            if (currentFragment.isVisible()) {
                return;
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isMovingForward(fragmentToShow)) {
            // The order is enter, exit, popEnter, popExit; the pop pair mirrors the enter pair, so
            // a back-stack pop slides the opposite way.
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        }

        String fragmentToShowName = fragmentToShow.getClass().getSimpleName();

        // If a fragment with this tag exists, the new instance is not added. hideOtherFragments
        // then shows the existing one by class name.
        // The existing one also becomes currentFragment, so a repeat finds it visible.
        if (getSupportFragmentManager().findFragmentByTag(fragmentToShowName) == null) {
            transaction.add(R.id.container, fragmentToShow, fragmentToShowName);
        } else {
            fragmentToShow = getSupportFragmentManager().findFragmentByTag(fragmentToShowName);
        }

        hideOtherFragments(transaction, fragmentToShow);

        // Every switch is pushed under the fragment's name, so the back stack grows with each tab
        // change.
        transaction.addToBackStack(fragmentToShowName);
        transaction.commit();
        currentFragment = fragmentToShow;

        updateNavSelection(fragmentToShow);
    }

    public void updateNotificationBadge() {

        // Reads the stored count, not the server.
        int badgeCount = AppUtils.getUnreadNotificationsCount();
        if (notificationBadge != null) {
            if (badgeCount > 0) {
                notificationBadge.setVisibility(View.VISIBLE);
                notificationBadge.setText(String.valueOf(badgeCount));
            } else {
                notificationBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back from any non-schedule screen returns to the schedule in the current orientation;
        // only from a visible schedule does it fall through to default back handling.
        if (!isFragmentVisible(ScheduleFragment.class.getSimpleName())
                && !isFragmentVisible(ScheduleLandscapeFragment.class.getSimpleName())) {

            Fragment scheduleFragmentToShow = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    ? new ScheduleFragment() : new ScheduleLandscapeFragment();

            showFragment(scheduleFragmentToShow);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Swaps schedule variants when the orientation changes while a schedule is current.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && currentFragment.getClass().getSimpleName().equals(ScheduleFragment.class.getSimpleName())) {

            Fragment scheduleFragmentToShow = new ScheduleLandscapeFragment();
            showFragment(scheduleFragmentToShow);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                && currentFragment.getClass().getSimpleName().equals(ScheduleLandscapeFragment.class.getSimpleName())) {
            Fragment scheduleFragmentToShow = new ScheduleFragment();
            showFragment(scheduleFragmentToShow);
            // Returning to portrait shows both bars again in case they were hidden.
            setBottomNavVisible(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portal_bottom_navigation);

        bottomNav = findViewById(R.id.bottom_nav_view);
        setupBottomNavigation();

        prefs = this.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE);
        // Not yet added: the first onResume passes it to showFragment, which adds it because no
        // fragment has that tag yet.
        currentFragment = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                ? new ScheduleFragment() : new ScheduleLandscapeFragment();

        // Page size for customer lists, read from customer_list_size with 10 as the default and
        // kept in a static field.
        Constants.limit = App.instance.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE)
                .getInt("customer_list_size", 10);

        // Covers a notification tap that started the activity; onNewIntent covers taps while it is
        // already running.
        handleNotificationIntent(this.getIntent());

        // The listener is scoped to this activity, so it is removed if the activity stops first;
        // success leads to onTokenReceived and device registration.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(this, this::onTokenReceived);

        AppRater.maybeShowRateDialog(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.actionbar__main, menu);

        // The shared main menu resource; only the notifications item stays visible on this screen.
        menu.findItem(R.id.action_calendar).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_scanner).setVisible(false);

        // The item uses a custom action view, which receives the clicks, so the click is forwarded
        // to onOptionsItemSelected by hand; the counter inside it becomes notificationBadge.
        final MenuItem notificationsItem = menu.findItem(R.id.action_notifications);
        View actionView = notificationsItem.getActionView();
        notificationBadge = actionView.findViewById(R.id.tv_counter);
        updateNotificationBadge();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(notificationsItem);
            }
        });

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleNotificationIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_notifications) {

            startActivity(new Intent(this, NotificationActivity.class));
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateNotificationBadge();
        // Set by NotificationActivity after marking all read, and cleared once a count loads.
        if (FeatureFlags.reloadUnreadCount) {
            loadNotificationCount();
        }

        // With no saved gym the user goes to pick one and no fragment is shown; otherwise the
        // current screen is shown, which on the first resume adds it.
        if (Gym.Companion.loadGym(this) == null) {
            startActivity(new Intent(this, GymsActivity.class));
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            showFragment((currentFragment == null) ? new ScheduleFragment() : currentFragment);
        }
    }
}
