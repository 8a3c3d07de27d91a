/*
 * Binds a list of customer registrations into rows showing the name, event place and category,
 * plus an approve control. While a registration's category is not approved, tapping the control
 * reports the position and registration to the ItemClickListener. The caller can then call
 * approveRegistration, which flags the category and rebinds every row, so the control turns into a
 * muted "approved" label that no longer reacts to taps. The list passed in is kept and read
 * directly, so changes to it show after the next notify.
 */
package app.trainer.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import holders.CustomerRegistrationViewHolder;
import listeners.ItemClickListener;
import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.CustomerRegistration;

public class CustomerRegistrationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<CustomerRegistration> registrations;
    Context context;
    ItemClickListener listener;

    public CustomerRegistrationAdapter(Context context, ArrayList<CustomerRegistration> registrations) {
        this.context = context;
        this.registrations = registrations;
    }

    /**
     * Expects the position to be in range and the registration there to have a non-null category.
     * The whole list is rebound, not just this one row.
     */
    public void approveRegistration(int position) {
        registrations.get(position).category.approved = true;
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return registrations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CustomerRegistration registration = registrations.get(position);
        CustomerRegistrationViewHolder viewHolder = (CustomerRegistrationViewHolder) holder;

        // A null entry leaves the row as it was. A null category likewise skips both the category
        // label and the approve control.
        if(registration != null) {
            if(!TextUtils.isEmpty(registration.name)) {
                viewHolder.nameView.setText(registration.name);
            }

            if(!TextUtils.isEmpty(registration.eventPlace)) {
                viewHolder.eventPlaceView.setText(registration.eventPlace);
            }

            if(registration.category != null) {
                if(!TextUtils.isEmpty(registration.category.name)) {
                    viewHolder.categoryView.setText(registration.category.name);
                }
                if(registration.category.approved) {
                    viewHolder.approveView.setText(context.getString(R.string.approved));
                    viewHolder.approveView.setTextColor(ContextCompat.getColor(context, R.color.text_light));
                    // Clearing the handler matters because holders are recycled: a row reused from
                    // an unapproved item would otherwise keep its old click handler.
                    viewHolder.approveView.setOnClickListener(null);
                } else {
                    viewHolder.approveView.setText(context.getString(R.string.approve));
                    viewHolder.approveView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    // If no listener is set before binding, the unapproved control shows its
                    // accent color but does nothing when tapped.
                    if(listener != null) {
                        viewHolder.approveView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onItemClick(position, registration);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_customer_registration, parent, false);
        return new CustomerRegistrationViewHolder(v);
    }
}
