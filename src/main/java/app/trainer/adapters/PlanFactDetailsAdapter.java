/*
 * Lists the detail rows behind a plan-fact figure: customer name, item name, document, count and
 * payment amount. When a row has a named customer, tapping the name opens the customer info
 * screen. It passes that customer's uid together with the id of the gym returned by Gym.loadGym at
 * the moment of the tap.
 */
package app.trainer.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import holders.PlanFactDetailsViewHolder;
import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.activities.CustomerInfoActivity;
import ru.galvofen.corporate.trainer.core.model.entities.Customer;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;
import ru.galvofen.corporate.trainer.core.model.entities.PlanFactDetails;

public class PlanFactDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<PlanFactDetails> details = new ArrayList<>();
    Context context;

    public PlanFactDetailsAdapter(Context context, ArrayList<PlanFactDetails> details) {
        this.details = details;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PlanFactDetailsViewHolder viewHolder = (PlanFactDetailsViewHolder) holder;
        final PlanFactDetails detail = details.get(position);
        // A null entry leaves the row as it was last bound.
        if (detail == null) return;

        Customer customer = detail.customer;
        // The else branch clears both the text and the click handler, so a recycled holder never
        // keeps another customer's name or link.
        if(customer != null && !TextUtils.isEmpty(customer.getName())) {
            viewHolder.customerNameView.setText(detail.customer.getName());
            viewHolder.customerNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent infoIntent = new Intent(context, CustomerInfoActivity.class);
                    infoIntent.putExtra("customerUid", detail.customer.uid);
                    infoIntent.putExtra("gymId", Gym.Companion.loadGym(
                            context).getGymId());
                    context.startActivity(infoIntent);
                }
            });
        } else {
            viewHolder.customerNameView.setText("");
            viewHolder.customerNameView.setOnClickListener(null);
        }

        if (!TextUtils.isEmpty(detail.name)) {
            viewHolder.nameView.setText(detail.name);
        } else {
            viewHolder.nameView.setText("");
        }

        if (!TextUtils.isEmpty(detail.doc)) {
            viewHolder.docView.setText(detail.doc);
        } else {
            viewHolder.docView.setText("");
        }

        // Concatenating with an empty string turns the values into text, so setText receives a
        // CharSequence rather than a number.
        viewHolder.countView.setText("" + detail.count);
        viewHolder.paymentAmountView.setText("" + detail.paymentAmount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_plan_fact_details, parent, false);
        return new PlanFactDetailsViewHolder(v);
    }
}
