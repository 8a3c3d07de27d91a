/*
 * Shows a scrollable schedule with one row per calendar day between two dates, and lists under
 * each day the schedule items whose start or end falls on it. The constructor sorts the items,
 * builds the day list with fillDays and adds a scroll listener. That listener records the visible
 * range and asks DayScrollListener for more days at either end, and loading stays true until
 * finishLoading is called. Each day row inflates one EventHolder per event into its container, and
 * the event popup menu can cancel an item or copy it. Copying fetches the event, asks for a date
 * and then a time, sends the shifted copy to the server and adds it to the list with addEvent.
 */
package app.trainer.adapters;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

import api.AppUtils;
import api.TrainerApi;
import app.dialog.TimePickerFragment;
import helpers.VisibleItemsScrollListener;
import network.RequestManager;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.ScheduleItem;
import ru.galvofen.corporate.trainer.core.model.entities.TrainingEvent;

import utils.datetime.DateTime;
import utils.datetime.TimeSpan;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view types are returned by getItemViewType; a null entry in days would be shown as a
     * loading row.
     */
    private final int viewTypeDay = 0;
    private final int viewTypeLoading = 1;
    /**
     * Every item needs a non-null startDate and endDate, since binding reads their dates and
     * times.
     */
    private ArrayList<ScheduleItem> scheduleItems = new ArrayList<>();
    /**
     * One entry per day, in date order; RecyclerView positions are indexes into this list.
     */
    private ArrayList<DayItem> days = new ArrayList<>();
    private String[] months = App.getInstance().getResources().getStringArray(R.array.months);
    private String[] weekDays = App.getInstance().getResources().getStringArray(R.array.weekDays);
    private EventClickListener eventClickListener;
    private DayClickListener dayClickListener;
    private DayScrollListener dayScrollListener;
    private Context context;
    /**
     * Set from the return of onDayScroll and cleared only by finishLoading; while it is true,
     * scrolling requests nothing more.
     */
    private boolean loading;

    /**
     * Filled by the scroll listener: the date of the last fully visible day, and the first visible
     * and last fully visible positions.
     */
    private DateTime currentDate;
    private int bottomPosition;
    private int topPosition;

    /**
     * pickingDate gates the date listener; pickedDate is a field, so each copy dialog opens on the
     * date chosen last.
     */
    private boolean pickingDate = false;
    private DateTime pickedDate = new DateTime();

    com.android.volley.RequestQueue requestQueue = RequestManager.getRequestQueue(App.appContext);

    public interface DayClickListener {
        void onDayClick(long date);
    }

    public interface EventClickListener {
        void onItemClick(View view, int position);

        void onCancelClick(ScheduleItem scheduleItem);
    }

    public interface DayScrollListener {
        boolean onDayScroll(int direction);
    }

    /**
     * The owner must call this once the days asked for through onDayScroll are loaded, or no
     * further loads are requested.
     */
    public void finishLoading() {
        loading = false;
    }

    public ScheduleAdapter(RecyclerView recyclerView, DateTime firstDate, DateTime lastDate,
                           ArrayList<ScheduleItem> scheduleItems, EventClickListener clickListener,
                           DayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
        this.scheduleItems = scheduleItems;
        // Sorts the caller's list in place, since the field holds the same reference.
        Collections.sort(this.scheduleItems, new ScheduleItem.SortScheduleByDate());
        context = recyclerView.getContext();
        eventClickListener = clickListener;

        fillDays(firstDate, lastDate);

        // The RecyclerView must use a LinearLayoutManager, or this cast fails.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new VisibleItemsScrollListener(layoutManager) {
            @Override
            public void onVisiblePositionsChanged(int firstVisibleItemPosition, int firstCompletelyVisibleItemPosition, int lastCompletelyVisibleItemPosition) {
                try {
                    // A position past the end of days throws IndexOutOfBoundsException, which is
                    // caught and printed so scrolling goes on.
                    currentDate = days.get(lastCompletelyVisibleItemPosition).date;
                    topPosition = firstVisibleItemPosition;
                    bottomPosition = lastCompletelyVisibleItemPosition;
                    // The direction is -1 at the first day, +1 at the last day and 0 in between;
                    // no new load starts while one is running.
                    int direction = topPosition == 0 ? -1 : (bottomPosition == days.size() - 1 ? 1 : 0);
                    // dayScrollListener is called with no null check, so setDayScrollListener must
                    // run before the first scroll. For example, with 30 days and row 0 visible, -1
                    // is passed; if the listener returns true, it is not called again until
                    // finishLoading.
                    if (!loading) loading = dayScrollListener.onDayScroll(direction);
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds an item built from the event unless one with the same non-empty docId exists. An empty
     * list returns early and adds nothing, and an event with an empty docId never matches, so in a
     * non-empty list it is appended. The list is not resorted, because binding sorts each day's
     * events itself.
     */
    public void addEvent(TrainingEvent trainingEvent) {
        if (scheduleItems == null || scheduleItems.isEmpty()) return;
        for (ScheduleItem item : scheduleItems) {
            if (item == null || TextUtils.isEmpty(item.docId)
                    || TextUtils.isEmpty(trainingEvent.docId)) continue;
            if (item.docId.equals(trainingEvent.docId)) {
                return;
            }
        }
        ScheduleItem scheduleItem = new ScheduleItem(trainingEvent);
        scheduleItems.add(scheduleItem);
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the day equal to date; a null date or one outside the range also gives
     * 0, the same as the first day.
     */
    public int getPositionForDate(DateTime date) {
        if (date == null) return 0;
        for (int i = 0; i < days.size(); i++)
            if (days.get(i).date.compareTo(date) == 0) return i;

        return 0;
    }

    public DateTime getCurrentDate() {
        return currentDate;
    }

    public int getBottomPosition() {
        return bottomPosition;
    }

    public int getTopPosition() {
        return topPosition;
    }

    /**
     * Removes the first item with this docId. The loop breaks right after the removal, because
     * going on with a for-each over a changed list throws ConcurrentModificationException.
     */
    public void removeEvent(String docID) {
        if (TextUtils.isEmpty(docID)) return;
        for (ScheduleItem item : scheduleItems) {
            if (TextUtils.isEmpty(item.docId)) continue;
            if (item.docId.equals(docID)) {
                int eventIndex = scheduleItems.indexOf(item);
                scheduleItems.remove(eventIndex);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Rebuilds the days and swaps in the new items without sorting them or notifying; the caller
     * must call notifyDataSetChanged for rows to change.
     */
    public void updateDays(DateTime firstDate, DateTime lastDate, ArrayList<ScheduleItem> items) {
        fillDays(firstDate, lastDate);
        scheduleItems = items;
    }


    public void setDayScrollListener(DayScrollListener dayScrollListener) {
        this.dayScrollListener = dayScrollListener;
    }

    public static class DayItem {
        public DateTime date;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public int getItemViewType(int position) {
        // fillDays never adds null, so rows it builds are always day rows.
        return days.get(position) == null ? viewTypeLoading : viewTypeDay;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DayHolder) {
            DayHolder dayHolder = (DayHolder) holder;
            final DateTime today = DateTime.today();
            final DayItem item = days.get(position);
            // Only today's title is recolored here; onViewRecycled restores the default color
            // before the holder shows another day.
            if (item.date.compareTo(today) == 0) {
                dayHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.today));

            }

            String formattedDate = item.date.toString("EEE, dd MMMM");
            dayHolder.titleView.setText(formattedDate);


            final ArrayList<ScheduleItem> dateEvents = new ArrayList<>();

            // An item matches when its start or end date is this day, so an event past midnight
            // shows on both days, while days strictly between its start and end do not list it.
            for (ScheduleItem scheduleItem : scheduleItems) {
                if (scheduleItem.startDate.date().compareTo(item.date) == 0
                        || scheduleItem.endDate.date().compareTo(item.date) == 0)
                    dateEvents.add(scheduleItem);
            }


            // Items without a start date compare as equal and keep their order, since
            // Collections.sort is stable.
            Collections.sort(dateEvents, new Comparator<ScheduleItem>() {
                @Override
                public int compare(ScheduleItem scheduleItemA, ScheduleItem scheduleItemB) {
                    if (scheduleItemA == null || scheduleItemB == null ||
                            scheduleItemA.startDate == null || scheduleItemB.startDate == null) return 0;
                    return scheduleItemA.startDate.compareTo(scheduleItemB.startDate);
                }
            });

            // the working time ("Plan") entry goes first
            for (int i = 0; i < dateEvents.size(); i++) {
                // Only the first "Plan" entry is moved; any later one stays where the sort put it.
                if (!TextUtils.isEmpty(dateEvents.get(i).type) && dateEvents.get(i).type.equals("Plan")) {
                    ScheduleItem workingTime = dateEvents.get(i);
                    dateEvents.remove(workingTime);
                    dateEvents.add(0, workingTime);
                    break;
                }
            }
            // With no events, both the container and the working-time line are hidden; with only a
            // "Plan" entry, just the working time shows.
            if (dateEvents.size() == 0) {
                dayHolder.eventsContainer.setVisibility(View.GONE);
                dayHolder.workingTimeView.setVisibility(View.GONE);
            } else {
                dayHolder.eventsContainer.setVisibility(View.VISIBLE);
                dayHolder.workingTimeView.setVisibility(View.GONE);
                if (dateEvents.size() == 1 && "Plan".equals(dateEvents.get(0).type)) {
                    dayHolder.eventsContainer.setVisibility(View.GONE);
                }
                // "Plan" entries fill workingTimeView, as in "09:00 — 18:00", instead of getting
                // an event row. Every other entry gets a new EventHolder in the container, which
                // onViewRecycled empties.
                for (final ScheduleItem dateEvent : dateEvents) {
                    if ("Plan".equals(dateEvent.type)) {
                        dayHolder.workingTimeView.setVisibility(View.VISIBLE);
                        dayHolder.workingTimeView.setText(dateEvent.startDate.toString("HH:mm") + " — " + dateEvent.endDate.toString("HH:mm"));
                        continue;
                    }
                    EventHolder eventHolder = new EventHolder(View.inflate(context, R.layout.view__event, null));
                    dayHolder.eventsContainer.addView(eventHolder.itemView);


                    eventHolder.bind(dateEvent);
                }
            }

            // The click passes the day's date in milliseconds; dayClickListener is called without
            // a null check.
            dayHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dayClickListener.onDayClick(item.date.getInMillis());
                }
            });

        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for an unknown view type; getItemViewType produces only the two constants.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == viewTypeDay) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item__schedule_list, parent, false);
            viewHolder = new DayHolder(v);
        } else if (viewType == viewTypeLoading) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view__loading_item, parent, false);
            viewHolder = new LoadingHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Undoes what binding changed: the title color and the event views added to the container.
        if (holder instanceof DayHolder) {
            DayHolder dayHolder = (DayHolder) holder;
            dayHolder.titleView.setTextColor(dayHolder.defaultTitleColor);
            dayHolder.eventsContainer.removeAllViews();
        }
    }

    /**
     * Holds one event row inside a day row. It is built directly in onBindViewHolder, not by the
     * RecyclerView, and keeps its ScheduleItem as the view tag for the popup menu.
     */
    public class EventHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
        public TextView serviceTitle;
        public TextView customerView;
        public TextView endTimeView;
        public TextView startTimeView;

        public ImageButton menuButton;

        private boolean ignoreClick;


        public EventHolder(View eventItemView) {
            super(eventItemView);
            serviceTitle = (TextView) eventItemView.findViewById(R.id.view_event_title);
            customerView = (TextView) eventItemView.findViewById(R.id.tv_customer);
            endTimeView = (TextView) eventItemView.findViewById(R.id.tv_end_date);
            startTimeView = (TextView) eventItemView.findViewById(R.id.tv_start_date);
            menuButton = (ImageButton) eventItemView.findViewById(R.id.btn_menu);
        }

        /**
         * The menu's choices go to onMenuItemClick, since this holder is registered as the
         * listener.
         */
        private void showMenu(View view) {
            //Creating the instance of PopupMenu
            final PopupMenu popup = new PopupMenu(view.getContext(), view);
            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(this);
            popup.inflate(R.menu.context__main);

            popup.show();
        }

        /**
         * The indicator color comes from the type and, for "PersonalService", from the status; a
         * missing or unknown type or status keeps event_new. "GroupService" and "Booking" replace
         * the customer text with a fixed label.
         */
        public void bind(final ScheduleItem item) {
            String title = item.service;
            String customer = item.customer;
            if (!TextUtils.isEmpty(customer)){
                customerView.setText(customer);
                customerView.setVisibility(View.VISIBLE);
            } else {
                customerView.setVisibility(View.GONE);
            }

            int color = R.color.event_new;
            if (!TextUtils.isEmpty(item.type)) {
                switch (item.type) {
                    case "Plan":
                        color = R.color.event_plan;
                        break;
                    case "PersonalService":
                        if (!TextUtils.isEmpty(item.status)) {
                            switch (item.status) {
                                case "New":
                                    color = R.color.event_new;
                                    break;
                                case "Paid":
                                    color = R.color.event_paid;
                                    break;
                                case "Debt":
                                    color = R.color.event_debt;
                                    break;
                            }
                        }
                        break;
                    case "GroupService":
                        color = R.color.event_groupTraining;
                        customerView.setText(context.getString(R.string.group_training));
                        customerView.setVisibility(View.VISIBLE);
                        break;
                    case "Booking":
                        color = R.color.colorPrimary;
                        customerView.setText(context.getString(R.string.booking));
                        customerView.setVisibility(View.VISIBLE);
                        break;

                }
            }

            View indicatorView = itemView.findViewById(R.id.view_indicator);
            indicatorView.setBackgroundResource(color);

            serviceTitle.setText(title);
            startTimeView.setText(item.startDate.toString("HH:mm"));
            endTimeView.setText(item.endDate.toString("HH:mm"));


            itemView.setTag(item);
            // Rows with an empty type get no click listener. The reported position is the item's
            // index in the full scheduleItems list, not within the day, and is -1 if the item has
            // since been removed.
            if (!TextUtils.isEmpty(item.type))
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (eventClickListener != null && !ignoreClick) {
                            eventClickListener.onItemClick(view, scheduleItems.indexOf(item));
                        } else
                            ignoreClick = false;
                    }
                });

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenu(view);
                }
            });
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // bind set this tag, so it is this row's ScheduleItem.
            final ScheduleItem taggedItem = (ScheduleItem) itemView.getTag();

            switch (item.getItemId()) {
                // Copy loads the full event by docId and type, then opens the date picker with it;
                // the progress dialog is dismissed on both success and error.
                case R.id.context_main_copy:
                    final ProgressDialog progressDialog = AppUtils.showProgressDialog(context, App.appContext.getString(R.string.please_wait),
                            App.appContext.getString(R.string.loading_event));

                    TrainerApi trainerApi = new TrainerApi();
                    requestQueue.add(trainerApi.getEvent(taggedItem.docId, taggedItem.type, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            if (response == null) return;
                            Gson gson = AppUtils.createGson();
                            String json = response.toString();
                            // Gson maps the response JSON onto TrainingEvent; a null result ends
                            // the flow without a message.
                            TrainingEvent trainingEvent = gson.fromJson(json, TrainingEvent.class);
                            if (trainingEvent != null)
                                showDatePicker(trainingEvent);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            AppUtils.showToast(App.appContext.getString(R.string.error_server_response));
                        }
                    }));
                    return true;
                // Cancel hands the item to the listener; with no listener, the menu click is
                // reported as not handled.
                case R.id.context_main_cancel:
                    if (eventClickListener == null) return false;
                    eventClickListener.onCancelClick(taggedItem);
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Opens a date picker on pickedDate. DatePicker months run from 0 to 11, while DateTime months
     * here start at 1, hence the -1 here and the +1 in the listener: March is 2 in the picker and
     * 3 in pickedDate.
     */
    private void showDatePicker(final TrainingEvent event) {
        final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if (pickingDate)
                    pickedDate = new DateTime(year, month + 1, day);
            }
        };

        final DatePickerDialog dialog = new DatePickerDialog(context, listener,
                pickedDate.year(), pickedDate.month() - 1, pickedDate.day());

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_NEGATIVE) {
                            pickingDate = false;
                            dialog.dismiss();
                        }
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // OK sets the flag before calling the listener by hand with the picker's
                        // values, then opens the time picker; Cancel clears the flag so no date is
                        // stored.
                        pickingDate = true;
                        DatePicker picker = dialog.getDatePicker();
                        listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        showTimePicker(event);
                        dialog.dismiss();
                    }
                });
        dialog.show();

    }

    /**
     * Applies the chosen hour and minute to pickedDate, builds a copy of the event starting there
     * with the original's duration, and sends it with addOrChangeBooking. The context must be an
     * AppCompatActivity, since it is cast for the fragment manager and for error display.
     */
    private void showTimePicker(final TrainingEvent event) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setOnTimeSetListener(new TimePickerFragment.OnTimeSetListener() {
            @Override
            public void onTimeSet(int hourOfDay, int minute) {
                pickedDate.hour(hourOfDay);
                pickedDate.minute(minute);

                if (event == null || pickedDate == null) {
                    AppUtils.showToast(App.appContext.getString(R.string.copy_error));
                    return;
                }


                final TrainingEvent copy = new TrainingEvent(event);
                // Duration is read before startDate is replaced, so it comes from the original
                // event; a 60-minute event picked for 10:00 gets its end from addMinute(60).
                int duration = copy.duration();

                copy.startDate = pickedDate;
                copy.endDate = pickedDate.addMinute(duration);

                final ProgressDialog dialog = AppUtils.showProgressDialog(context, App.appContext.getString(R.string.please_wait),
                        App.appContext.getString(R.string.adding_record));

                TrainerApi trainerApi = new TrainerApi();
                requestQueue.add(trainerApi.addOrChangeBooking(copy, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        // A reply without "result" is a data error. "Ok" stores any returned docId
                        // on the copy and adds it to the list; any other result shows the server's
                        // "description" in an alert on the current activity.
                        if (response == null || !response.has("result")) {
                            AppUtils.showErrorDialog(context, App.appContext.getString(R.string.data_error));
                            return;
                        }

                        if (response.optString("result").equals("Ok")) {
                            if (response.has("docId"))
                                copy.docId = response.optString("docId");

                            addEvent(copy);
                            AppUtils.showToast(App.appContext.getString(R.string.record_added));
                            return;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(App.getInstance().getCurrentActivity());
                        builder.setTitle(R.string.error_adding_record)
                                .setMessage(response.optString("description"))
                                .setCancelable(true)
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                dialog.cancel();
                                            }
                                        });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        AppUtils.showVolleyError((AppCompatActivity) context, error);
                    }
                }));
            }
        });

        timePickerFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "timepicker");
    }

    /**
     * Row views for one day; defaultTitleColor is captured at creation so onViewRecycled can undo
     * the today color.
     */
    class DayHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView workingTimeView;
        public ViewGroup eventsContainer;
        public ColorStateList defaultTitleColor;
        public View titleLayout;

        public DayHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_schedule_title);
            eventsContainer = (ViewGroup) itemView.findViewById(R.id.events);
            workingTimeView = (TextView) itemView.findViewById(R.id.tv_working_time);
            defaultTitleColor = titleView.getTextColors();
            titleLayout = itemView.findViewById(R.id.layout_title);
        }
    }

    static class LoadingHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Builds one DayItem per day from firstDate to lastDate inclusive: a span of 6 days gives 7
     * items, at positions 0 through 6. A new list is assigned rather than the old one cleared.
     */
    private void fillDays(DateTime firstDate, DateTime lastDate) {
        TimeSpan timeSpan = DateTime.diff(lastDate, firstDate);

        days = new ArrayList<>();


        for (int i = 0; i <= timeSpan.days(); i++) {
            DayItem dayItem = new DayItem();
            dayItem.date = firstDate.addDay(i);
            days.add(dayItem);
        }
    }
}
