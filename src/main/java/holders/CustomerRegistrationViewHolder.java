/*
 * Holds the four text views of one registration row, looked up once by id when the holder is made
 * so the adapter can fill them on each bind without searching the view again.
 */
package holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.galvofen.corporate.trainer.R;

/**
 * Row of an event's registrations (item_customer_registration).
 */
public class CustomerRegistrationViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView eventPlaceView;
    public TextView categoryView;
    public TextView approveView;

    public CustomerRegistrationViewHolder(final View view) {
        super(view);
        // findViewById returns null when the inflated layout has no view with that id, so the
        // layout must define all four.
        nameView = view.findViewById(R.id.tv_name);
        eventPlaceView = view.findViewById(R.id.tv_event_place);
        categoryView = view.findViewById(R.id.tv_category);
        approveView = view.findViewById(R.id.tv_approve);
    }
}
