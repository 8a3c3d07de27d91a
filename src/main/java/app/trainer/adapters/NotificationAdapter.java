/*
 * Shows notifications as rows grouped under day headers, with unread items on a white background
 * and read ones on gray. Header text and visibility depend on the previous item's date, so a day
 * gets a single header only when its items sit next to each other. Tapping a row sends a mark-read
 * request through the shared Volley queue and marks the item read locally at once. For the
 * PersonalService type it also opens the event screen. addNotifications appends more items, and
 * getLastDate returns the date of the last loaded one.
 */
package app.trainer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONObject;

import api.AppUtils;
import api.TrainerApi;
import holders.NotificationViewHolder;
import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.activities.PortalActivity;
import ru.galvofen.corporate.trainer.activities.TrainingEventActivity;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Notification;
import ru.galvofen.corporate.trainer.core.model.entities.ScheduleItem;

import utils.datetime.DateTime;
import network.RequestManager;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<Notification> notifications = new ArrayList<>();
    Context context;
    RequestQueue requestQueue;

    public NotificationAdapter(Context context, ArrayList<Notification> notifications) {
        this.notifications = notifications;
        this.context = context;
        // The queue is fetched from RequestManager once per adapter and reused for every mark-read
        // call.
        requestQueue = RequestManager.getRequestQueue(context);
    }

    /**
     * Appends to the same list object given to the constructor, so the caller's list grows too.
     * All rows are then rebound.
     */
    public void addNotifications(ArrayList<Notification> addedNotifications) {
        notifications.addAll(addedNotifications);
        notifyDataSetChanged();
    }

    /**
     * Requires at least one item: on an empty list the index is -1 and get throws. The result is
     * null when the last notification has no date.
     */
    public DateTime getLastDate() {
        return notifications.get(getItemCount() - 1).date;
    }

    /**
     * Only the local flags change; no request is sent from here.
     */
    public void markAllRead() {
        for (Notification notification : notifications) {
            notification.read = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
        final Notification notification = notifications.get(position);

        viewHolder.titleView.setText(notification.title);
        // Header reads "today" when day, month and year match the current date. Otherwise it shows
        // the day and full month name from the "dd MMMM" pattern. A notification without a date has
        // no header.
        if (notification.date == null) {
            viewHolder.headerDateView.setText("");
        } else if (notification.date.day() == DateTime.now().day()
                && notification.date.month() == DateTime.now().month()
                && notification.date.year() == DateTime.now().year()) {
            viewHolder.headerDateView.setText(context.getString(R.string.today));
        } else {
            viewHolder.headerDateView.setText(notification.date.toString("dd MMMM"));
        }

        // Both visibilities are set in every branch because recycled holders keep the previous
        // state. A dated item at position 0 or after one without a date always gets a header.
        if (notification.date == null) {
            viewHolder.headerDateView.setVisibility(View.GONE);
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        } else if (position > 0 && notifications.get(position - 1).date != null) {
            if (notifications.get(position - 1).date.day() == notification.date.day()
                    && notifications.get(position - 1).date.month() == notification.date.month()
                    && notifications.get(position - 1).date.year() == notification.date.year()) {
                viewHolder.headerDateView.setVisibility(View.GONE);
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.headerDateView.setVisibility(View.VISIBLE);
                viewHolder.dividerView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.headerDateView.setVisibility(View.VISIBLE);
            viewHolder.dividerView.setVisibility(View.GONE);
        }

        // Unlike the header, the per-row date uses isToday and the numeric day.month.year pattern.
        if (notification.date != null) {
            if (notification.date.isToday()) {
                viewHolder.dateView.setText(App.instance.getString(R.string.today));
            } else {
                viewHolder.dateView.setText(notification.date.toString("dd.MM.yyyy"));
            }
        } else {
            viewHolder.dateView.setText("");
        }
        viewHolder.textView.setText(notification.text);
        // Both background and text color are set in each branch, so a recycled holder never keeps
        // the read or unread look of its previous item.
        if (!notification.read) {
            viewHolder.containerView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.textView.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
        } else {
            viewHolder.containerView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_gray));
            viewHolder.textView.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The response, when it carries a quantity, updates the stored unread count and,
                // if the host is PortalActivity, its badge. The local read flag below is set
                // without waiting for this response.
                requestQueue.add(new TrainerApi().markNotificationRead(notification.noteId, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.has("quantity")) {
                            // Обновляем количество непрочитанных
                            AppUtils.setUnreadNotificationsCount(response.optInt("quantity"));
                            if(context instanceof PortalActivity) {
                                ((PortalActivity) context).updateNotificationBadge();
                            }
                        }
                    }
                }));
                // The item is marked read and rebound right away, so the row turns gray before the
                // server answers.
                notification.read = true;
                notifyDataSetChanged();
                // Only the PersonalService object type leads to another screen; any other type is
                // just marked read. The event is handed over as a ScheduleItem serialized to JSON,
                // with the notification's object id as docId and its type as the item type.
                switch (notification.objectType) {
                    case "PersonalService" : {
                        Intent detailIntent = new Intent(context, TrainingEventActivity.class);
                        ScheduleItem item = new ScheduleItem();
                        item.docId = notification.objectId;
                        item.type = notification.objectType;
                        detailIntent.putExtra("event", AppUtils.createGson().toJson(item));
                        // The transition call right after this casts the context to Activity, so
                        // this adapter expects an Activity as its context.
                        context.startActivity(detailIntent);
                        ((Activity) context).overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the application instance rather than the parent's own context.
        View view = LayoutInflater.from(App.instance).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }
}
