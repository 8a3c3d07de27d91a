/*
 * Keeps the six text views and the progress bar of one plan/fact report row. They are looked up by
 * id once, in the constructor, so the adapter only sets text and progress on each bind.
 */
package holders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.galvofen.corporate.trainer.R;

/**
 * Row of the plan/fact report (item_plan_fact).
 */
public class PlanFactViewHolder extends RecyclerView.ViewHolder {
    public TextView motivationView;
    public TextView planView;
    public TextView factView;
    public TextView percentView;
    public TextView differenceView;
    public TextView trainingKindView;
    /**
     * A ProgressBar rather than a TextView, so its value goes through setProgress and its range
     * through setMax, not setText.
     */
    public ProgressBar progressBar;

    public PlanFactViewHolder(final View view) {
        super(view);
        motivationView = view.findViewById(R.id.tv_motivation);
        planView = view.findViewById(R.id.tv_plan);
        factView = view.findViewById(R.id.tv_fact);
        percentView = view.findViewById(R.id.tv_percent);
        differenceView = view.findViewById(R.id.tv_difference);
        trainingKindView = view.findViewById(R.id.tv_training_kind);
        progressBar = view.findViewById(R.id.progress_bar);
    }
}
