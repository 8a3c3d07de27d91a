package fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import api.Analytics;
import api.AppUtils;
import api.TrainerApi;
import app.customers.ScheduleFragment;
import network.RequestManager;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.activities.PortalActivity;
import ru.galvofen.corporate.trainer.activities.TrainingEventActivity;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.ScheduleItem;
import ru.galvofen.corporate.trainer.helpers.weekview.EventTextColorPicker;
import ru.galvofen.corporate.trainer.helpers.weekview.WeekViewDateTimeInterpreter;

import utils.datetime.DateTime;

/**
 * The schedule of the landscape screen: a week view over the same employeeServicesSchedule data
 * as ScheduleFragment, fetched a month at a time as the week view asks for months. The screen is
 * full size: PortalActivity's action bar and bottom navigation are hidden while it shows. A tap on
 * an event opens it, a tap on an empty slot starts a new event at that time.
 */
public class ScheduleLandscapeFragment extends Fragment implements MonthLoader.MonthChangeListener,
        WeekView.EventClickListener, WeekView.EmptyViewClickListener, WeekView.ScrollListener {
    WeekView weekView;
    View progressBar;
    RequestQueue requestQueue;
    /**
     * Items by month ("year-month"); an empty list stands for a month being fetched.
     */
    final Map<String, ArrayList<ScheduleItem>> monthItems = new HashMap<>();
    /**
     * Every item shown; a week-view event's id is its index here.
     */
    final ArrayList<ScheduleItem> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Analytics.trackFragment(App.getInstance(), this);
        super.onCreate(savedInstanceState);
        requestQueue = RequestManager.newRequestQueue(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__schedule_landscape, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        weekView = view.findViewById(R.id.weekView);
        weekView.setNumberOfVisibleDays(7);
        weekView.setDateTimeInterpreter(new WeekViewDateTimeInterpreter(getContext(), weekView));
        // The week view draws every event's text in one colour: the one that reads on event_new,
        // the colour of an event with no other.
        WeekViewEvent defaultEvent = new WeekViewEvent();
        defaultEvent.setColor(ContextCompat.getColor(getContext(), R.color.event_new));
        weekView.setEventTextColor(new EventTextColorPicker().getTextColor(defaultEvent));
        weekView.setMonthChangeListener(this);
        weekView.setOnEventClickListener(this);
        weekView.setEmptyViewClickListener(this);
        weekView.setScrollListener(this);
        return view;
    }

    /**
     * The week view's first draw lands a week before today's week (Tuesday to Saturday); when it
     * first reports its first day, it is moved to the start of today's week.
     */
    @Override
    public void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay) {
        if (oldFirstVisibleDay == null) {
            Calendar weekStart = Calendar.getInstance();
            weekStart.add(Calendar.DAY_OF_MONTH, -((weekStart.get(Calendar.DAY_OF_WEEK) - weekView.getFirstDayOfWeek() + 7) % 7));
            weekView.goToDate(weekStart);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            hideBars();
        }
        if (ScheduleFragment.reloadPending) {
            ScheduleFragment.reloadPending = false;
            reload();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            hideBars();
        }
    }

    private void hideBars() {
        PortalActivity portal = (PortalActivity) getActivity();
        if (portal.isActionBarVisible()) {
            portal.setBottomNavVisible(false);
        }
    }

    @Override
    public void onDetach() {
        requestQueue.cancelAll(App.appContext);
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            reload();
        }
    }

    /**
     * Forgets every month fetched; the week view then asks for its months again.
     */
    void reload() {
        monthItems.clear();
        items.clear();
        weekView.notifyDatasetChanged();
    }

    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        List<WeekViewEvent> events = new ArrayList<>();
        String key = newYear + "-" + newMonth;
        ArrayList<ScheduleItem> loaded = monthItems.get(key);
        if (loaded == null) {
            loaded = new ArrayList<>();
            monthItems.put(key, loaded);
            loadMonth(key, loaded, new DateTime(newYear, newMonth, 1));
            return events;
        }
        for (ScheduleItem item : loaded) {
            // Working hours ("Plan") are no event of their own.
            if ("Plan".equals(item.type)) {
                continue;
            }
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(item.startDate.getInMillis());
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(item.endDate.getInMillis());
            WeekViewEvent event = new WeekViewEvent(items.indexOf(item), item.service, item.customer, start, end);
            event.setColor(ContextCompat.getColor(getContext(), eventColor(item)));
            events.add(event);
        }
        return events;
    }

    /**
     * The colours of ScheduleAdapter's event rows.
     */
    private static int eventColor(ScheduleItem item) {
        if ("GroupService".equals(item.type)) {
            return R.color.event_groupTraining;
        }
        if ("Booking".equals(item.type)) {
            return R.color.colorPrimary;
        }
        if ("PersonalService".equals(item.type) && "Paid".equals(item.status)) {
            return R.color.event_paid;
        }
        if ("PersonalService".equals(item.type) && "Debt".equals(item.status)) {
            return R.color.event_debt;
        }
        return R.color.event_new;
    }

    private void loadMonth(final String key, final ArrayList<ScheduleItem> target, DateTime firstDay) {
        progressBar.setVisibility(View.VISIBLE);
        requestQueue.add(new TrainerApi().getServicesSchedule(firstDay.toString("yyyy-MM-dd"),
                firstDay.endOfMonth().toString("yyyy-MM-dd"),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressBar.setVisibility(View.GONE);
                        ArrayList<ScheduleItem> loaded = AppUtils.createGson().fromJson(String.valueOf(response),
                                new TypeToken<ArrayList<ScheduleItem>>() {}.getType());
                        // A reload started meanwhile has replaced this month's list.
                        if (loaded == null || monthItems.get(key) != target) {
                            return;
                        }
                        target.addAll(loaded);
                        items.addAll(loaded);
                        weekView.notifyDatasetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.GONE);
                        AppUtils.showVolleyError(getActivity(), volleyError);
                    }
                }));
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        Intent intent = new Intent(getActivity(), TrainingEventActivity.class);
        intent.putExtra("event", AppUtils.createGson().toJson(items.get((int) event.getId())));
        startActivityForResult(intent, 65000);
        getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    public void onEmptyViewClicked(Calendar time) {
        Intent intent = new Intent(getActivity(), TrainingEventActivity.class);
        intent.putExtra("newEventDate", time.getTimeInMillis());
        startActivityForResult(intent, 65000);
        getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }
}
