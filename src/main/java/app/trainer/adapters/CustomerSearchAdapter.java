/*
 * Shows customer search results in a RecyclerView, one item_cutomer_search row per customer, with
 * the name, id and phone. The adapter keeps the constructor's list by reference, so addCustomers
 * appends to the list the caller also holds and clearCustomers empties it in place; both rebind
 * all rows. Tapping a row opens CustomerInfoActivity with the customer's uid and the gym id last
 * given to setGymId.
 */
package app.trainer.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.activities.CustomerInfoActivity;
import ru.galvofen.corporate.trainer.core.model.entities.Customer;

public class CustomerSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Customer> customers;
    private Context context;
    private String gymId;

    public CustomerSearchAdapter(Context context, ArrayList<Customer> customers) {
        this.context = context;
        this.customers = customers;
    }

    public void addCustomers(ArrayList<Customer> customers) {
        this.customers.addAll(customers);
        notifyDataSetChanged();
    }

    public void clearCustomers() {
        this.customers.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not rebind; the click listeners read this field when tapped, so the value only has to
     * be set before the first tap.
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

        CustomerSearchViewHolder viewHolder = (CustomerSearchViewHolder) holder;
        final Customer customer = customers.get(viewHolder.getAdapterPosition());
        viewHolder.nameView.setText(customer.getName());

        // Setting the listener on itemView makes the whole row tappable, and each bind replaces it
        // with a listener for the current customer.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CustomerInfoActivity.class);
                intent.putExtra("customerUid", customer.uid);
                intent.putExtra("gymId", gymId);
                context.startActivity(intent);
            }
        });

        // The ID and phone fields are written only when non-empty, and cleared otherwise.
        if (!TextUtils.isEmpty(customer.cid)) {
            // A cid of '42' shows as 'ID: 42'. Here the label is a literal, and so is the phone
            // label below.
            viewHolder.cidView.setText("ID: " + customer.cid);
        } else {
            viewHolder.cidView.setText("");
        }

        if (!TextUtils.isEmpty(customer.phoneNumber)) {
            viewHolder.phoneView.setText("Тел: " + customer.phoneNumber);
        } else {
            viewHolder.phoneView.setText("");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cutomer_search, parent, false);
        return new CustomerSearchViewHolder(v);
    }


    public class CustomerSearchViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView cidView;
        public TextView phoneView;

        public CustomerSearchViewHolder(final View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            cidView = view.findViewById(R.id.tv_cid);
            phoneView = view.findViewById(R.id.tv_phone);
        }
    }
}
