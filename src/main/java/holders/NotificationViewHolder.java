/*
 * Holds the views of one notification row: four texts, a divider and the row's container. Each is
 * found once by id when the holder is built, and later binds reuse them.
 */
package holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.galvofen.corporate.trainer.R;

/**
 * Row of the notification feed (item_notification).
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView headerDateView;
    public TextView dateView;
    public TextView textView;
    public View dividerView;
    public View containerView;

    public NotificationViewHolder(final View view) {
        super(view);
        titleView = view.findViewById(R.id.tv_title);
        headerDateView = view.findViewById(R.id.tv_header_date);
        dateView = view.findViewById(R.id.tv_date);
        textView = view.findViewById(R.id.tv_text);
        // dividerView and containerView are plain Views, so only visibility, layout and click
        // handling are set through them, not text.
        dividerView = view.findViewById(R.id.divider);
        containerView = view.findViewById(R.id.layout_container);
    }
}
