/*
 * Shows the customers now in a gym as RecyclerView rows, grouped under hourly headers. Each row
 * gets the customer's full name, start time, a debt icon and an hour header, and tapping it opens
 * CustomerInfoActivity with the customer's uid and the gym id. The list may hold null entries,
 * which bind as blank rows. setItems swaps in a new list and rebinds every row, while setGymId
 * only changes the value the click listeners read at tap time.
 */
package app.trainer.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.activities.CustomerInfoActivity;
import ru.galvofen.corporate.trainer.core.model.entities.CustomerInGym;

public class CustomerInGymAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String gymId;
    private ArrayList<CustomerInGym> items;
    Context context;

    public CustomerInGymAdapter(Context context, ArrayList<CustomerInGym> items, String gymId) {
        this.context = context;
        this.items = items;
        this.gymId = gymId;
    }

    public void setGymId(String gymId) {
        this.gymId = gymId;
    }

    public void setItems(ArrayList<CustomerInGym> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CustomerInGymViewHolder viewHolder = (CustomerInGymViewHolder) holder;
        final CustomerInGym customerInGym = items.get(position);

        // A null entry shows an empty row, so a recycled row keeps nothing of its previous customer.
        if (customerInGym == null) {
            viewHolder.nameView.setText("");
            viewHolder.timeView.setText("");
            viewHolder.titleView.setVisibility(View.GONE);
            viewHolder.debtIcon.setVisibility(View.GONE);
            viewHolder.customerLayout.setOnClickListener(null);
            return;
        }

        // Only non-empty name parts are joined, and each later part follows a space: last name 'A'
        // and first name 'B' with no second name give 'A B'.
        String nameStr = "";

        if (!TextUtils.isEmpty(customerInGym.customer.lastName)) {
            nameStr += customerInGym.customer.lastName;
        }

        if (!TextUtils.isEmpty(customerInGym.customer.firstName)) {
            nameStr += " " + customerInGym.customer.firstName;
        }

        if (!TextUtils.isEmpty(customerInGym.customer.secondName)) {
            nameStr += " " + customerInGym.customer.secondName;
        }

        viewHolder.nameView.setText(nameStr);

        // startDate and customer are read without a null check, so every non-null entry must carry
        // both.
        String timeStr = customerInGym.startDate.hourStr() + ":" + customerInGym.startDate.minuteStr();

        viewHolder.timeView.setText(timeStr);

        if (customerInGym.debt) {
            viewHolder.debtIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.debtIcon.setVisibility(View.GONE);
        }

        String hourStr;

        // The header is made visible before the grouping check below, because a recycled row may
        // still have it hidden from an earlier binding.
        viewHolder.titleView.setVisibility(View.VISIBLE);

        // For a start hour of 9, this joins the date's hourStr(), ':00 - ', then 10 and ':00'.
        // Entries not dated today get the day and month added in brackets.
        hourStr = customerInGym.startDate.hourStr() + ":00 - " + (customerInGym.startDate.hour() + 1) + ":00";

        if(!customerInGym.startDate.isToday()) {
            String dateStr = customerInGym.startDate.toString("dd MMMM");
            hourStr += " (" + dateStr + ")";
        }

        viewHolder.titleView.setText(hourStr);

        // The hour header is shown only for the first customer of each hour
        if(position > 0) {
            // Only the item just before is compared, so same-hour entries must sit next to each
            // other for one header per hour. A null previous entry keeps the header shown.
            CustomerInGym previousItem = items.get(position - 1);

            if(previousItem != null && previousItem.startDate.hour() == customerInGym.startDate.hour()) {
                viewHolder.titleView.setVisibility(View.GONE);
            }
        }

        // The listener is set again on every bind, because the null branch above clears it.
        viewHolder.customerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CustomerInfoActivity.class);
                intent.putExtra("customerUid", customerInGym.customer.uid);
                intent.putExtra("gymId", gymId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_in_gym, parent, false);
        return new CustomerInGymViewHolder(v);
    }


    /**
     * Looks up the row views once per inflated row, so binding does no view searches.
     */
    class CustomerInGymViewHolder extends RecyclerView.ViewHolder {
        public ImageView debtIcon;
        public TextView nameView;
        public TextView timeView;
        public TextView titleView;
        View customerLayout;

        public CustomerInGymViewHolder(final View view) {
            super(view);
            debtIcon = view.findViewById(R.id.img_debt);
            nameView = view.findViewById(R.id.tv_name);
            timeView = view.findViewById(R.id.tv_time);
            titleView = view.findViewById(R.id.tv_title);
            customerLayout = view.findViewById(R.id.layout_customer);
        }
    }
}
