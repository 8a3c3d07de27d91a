/*
 * Lists customers in a RecyclerView with item_cutomer rows, each holding a numbered title, the
 * customer's name and a remove button that shows only in removable mode. The adapter keeps the
 * constructor's list by reference, and addCustomer, addCustomers, the remove button and
 * getCustomers all work on that same list, so the caller sees every change. Each change made
 * through the adapter calls notifyDataSetChanged, so all visible rows rebind and the numbered
 * titles are renumbered. Tapping a name opens CustomerInfoActivity with the customer's uid and the
 * current gym id.
 */
package app.trainer.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.activities.CustomerInfoActivity;
import ru.galvofen.corporate.trainer.core.model.entities.Customer;

public class CustomerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean removable;
    private ArrayList<Customer> customers;
    private Context context;
    private String gymId;
    int selectedIndex = -1;

    public CustomerAdapter(Context context, ArrayList<Customer> customers) {
        this.context = context;
        this.customers = customers;
    }

    public void addCustomer(Customer customer) {
        customers.add(customer);
        notifyDataSetChanged();
    }

    public void addCustomers(ArrayList<Customer> customers) {
        this.customers.addAll(customers);
        notifyDataSetChanged();
    }

    public ArrayList<Customer> getCustomers() {
        return customers;
    }

    /**
     * Switching the mode rebinds all rows, so the remove buttons appear or disappear at once.
     */
    public void setRemovable(boolean removable) {
        this.removable = removable;
        notifyDataSetChanged();
    }

    /**
     * No rebind is needed here, because the click listeners read gymId when tapped; a new value
     * applies to the next tap on any row.
     */
    public void setGymId(String gymId) {
        this.gymId = gymId;
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CustomerViewHolder viewHolder = (CustomerViewHolder) holder;
        final Customer customer = customers.get(viewHolder.getAdapterPosition());
        // The title counts from one, so the row at position 0 shows the client string followed by
        // 1.
        viewHolder.titleView.setText(context.getString(R.string.client) + " " + (position + 1));

        viewHolder.nameView.setText(customer.getName());

        viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CustomerInfoActivity.class);
                intent.putExtra("customerUid", customer.uid);
                intent.putExtra("gymId", gymId);
                context.startActivity(intent);
            }
        });

        if(removable) {
            viewHolder.removeButton.setVisibility(View.VISIBLE);
            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by object through the list's remove(Object), then rebinds all rows
                    // so the later rows move up and are renumbered.
                    customers.remove(customer);
                    notifyDataSetChanged();
                }
            });
        } else {
            viewHolder.removeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cutomer, parent, false);
        return new CustomerViewHolder(v);
    }


    public class CustomerViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView nameView;
        public Button removeButton;

        public CustomerViewHolder(final View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            nameView = view.findViewById(R.id.tv_name);
            removeButton = view.findViewById(R.id.btn_remove);
        }
    }
}
