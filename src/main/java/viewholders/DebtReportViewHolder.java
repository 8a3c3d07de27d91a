/*
 * Holds the ten text views and nothing else of one debts-report row, looked up once when the
 * holder is created, so that binding a recycled row only has to set text. The fields are public
 * for the adapter to fill.
 */
package viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.galvofen.corporate.trainer.R;

/**
 * Row of the debts report (item_debt_report).
 */
public class DebtReportViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView phoneView;
    public TextView gymView;
    public TextView trainingTypeView;
    public TextView durationView;
    public TextView kindView;
    public TextView dateView;
    public TextView countView;
    public TextView debtView;
    public TextView totalView;

    public DebtReportViewHolder(final View view) {
        super(view);
        // Each field stays null if the inflated row has no view with that id, so the layout and
        // these ids must change together.
        nameView = view.findViewById(R.id.tv_name);
        phoneView = view.findViewById(R.id.tv_phone);
        gymView = view.findViewById(R.id.tv_gym);
        trainingTypeView = view.findViewById(R.id.tv_training_type);
        durationView = view.findViewById(R.id.tv_duration);
        kindView = view.findViewById(R.id.tv_kind);
        dateView = view.findViewById(R.id.tv_date);
        countView = view.findViewById(R.id.tv_count);
        debtView = view.findViewById(R.id.tv_debt);
        totalView = view.findViewById(R.id.tv_total);
    }
}
