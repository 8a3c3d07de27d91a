/*
 * Keeps the five text views of one plan/fact details row, found by id once when the holder is
 * made, so the adapter fills customer, name, document, count and payment amount on each bind.
 */
package holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.galvofen.corporate.trainer.R;

/**
 * Row of the plan/fact details (item_plan_fact_details).
 */
public class PlanFactDetailsViewHolder extends RecyclerView.ViewHolder {
    public TextView customerNameView;
    public TextView nameView;
    public TextView docView;
    public TextView countView;
    public TextView paymentAmountView;

    public PlanFactDetailsViewHolder(final View view) {
        super(view);
        customerNameView = view.findViewById(R.id.tv_customer_name);
        nameView = view.findViewById(R.id.tv_name);
        docView = view.findViewById(R.id.tv_doc);
        countView = view.findViewById(R.id.tv_count);
        paymentAmountView = view.findViewById(R.id.tv_payment_amount);
    }
}
