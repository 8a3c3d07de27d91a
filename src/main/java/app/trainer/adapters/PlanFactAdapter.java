/*
 * Shows plan versus fact figures per training kind, each with an animated progress bar. The bar's
 * color and an optional motivation line depend on the fact-to-plan percentage. Numbers are
 * formatted with the French locale. The percent shown is the precomputed factPlanPR, except that a
 * zero plan gives zero. The bar fills from zero to that percent over half a second through the
 * inner ProgressAnimation. Tapping a row hands its position and item to the ItemClickListener.
 */
package app.trainer.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import holders.PlanFactViewHolder;
import listeners.ItemClickListener;
import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.PlanFact;
import ru.galvofen.corporate.trainer.core.model.entities.TrainingKind;

public class PlanFactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<PlanFact> planFacts = new ArrayList<>();
    Context context;
    ItemClickListener listener;

    public PlanFactAdapter(Context context, ArrayList<PlanFact> planFacts) {
        this.planFacts = planFacts;
        this.context = context;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return planFacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PlanFactViewHolder viewHolder = (PlanFactViewHolder) holder;
        final PlanFact planFact = planFacts.get(position);
        if (planFact == null) return;
        // A zero plan forces 0 percent whatever factPlanPR holds. Float.compare treats -0.0 as
        // below 0, so only a positive zero matches here.
        float factPlanPercent = Float.compare(planFact.plan, 0) == 0 ? 0 : planFact.factPlanPR;

        // Hidden first because holders are recycled; only the green branch shows it again.
        viewHolder.motivationView.setVisibility(View.GONE);

        viewHolder.planView.setText(NumberFormat.getNumberInstance(Locale.FRANCE).format(planFact.plan));
        viewHolder.factView.setText(NumberFormat.getNumberInstance(Locale.FRANCE).format(planFact.fact));
        // The float is printed as is, e.g. 87.5 gives "87.5%" and 100 gives "100.0%".
        viewHolder.percentView.setText(String.valueOf(factPlanPercent)+"%");

        ProgressAnimation animation = new ProgressAnimation(viewHolder.progressBar, 0, factPlanPercent);
        animation.setDuration(500);

        // Thresholds: below 80 is red, 80 up to just under 100 is yellow, and 100 or more is
        // green.
        if (factPlanPercent < 80) {
            viewHolder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.progress_bar_horizontal_red));
        } else if (factPlanPercent < 100) {
            viewHolder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.progress_bar_horizontal_yellow));
        } else {
            viewHolder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.progress_bar_horizontal_green));
            try {
                String[] motivation = context.getResources().getStringArray(R.array.motivation);
                // The excess over plan picks the message. E.g. 135% gives 35, which falls in the
                // under-60 band, index 1. Anything from 300% up gives 200 or more, index 4.
                float value = factPlanPercent - 100;
                int i = 0;
                if (value < 20) {
                    i = 0;
                } else if (value < 60) {
                    i = 1;
                } else if (value < 100) {
                    i = 2;
                } else if (value < 200) {
                    i = 3;
                } else {
                    i = 4;
                }
                viewHolder.motivationView.setText(motivation[i]);
                viewHolder.motivationView.setVisibility(View.VISIBLE);
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
                viewHolder.motivationView.setVisibility(View.GONE);
            }
        }

        String differenceText = NumberFormat.getNumberInstance(Locale.FRANCE).format(planFact.fact - planFact.plan);
        // Only a positive difference gets an explicit plus. A negative one carries the formatter's
        // minus, and zero shows no sign, e.g. plan 1000 and fact 1200 give "+200".
        if (planFact.fact - planFact.plan > 0) differenceText = "+" + differenceText;
        viewHolder.differenceView.setText(differenceText);
        // Started after the drawable is chosen, so the fill is drawn with the color picked above.
        viewHolder.progressBar.startAnimation(animation);
        TrainingKind trainingKind = planFact.trainingKind;
        if(trainingKind != null && !TextUtils.isEmpty(trainingKind.name)) {
            viewHolder.trainingKindView.setText(planFact.trainingKind.name);
        } else {
            viewHolder.trainingKindView.setText("");
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, planFact);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_plan_fact, parent, false);
        return new PlanFactViewHolder(v);
    }

    /**
     * Moves a ProgressBar between two values by linear interpolation over the animation's
     * interpolated time. Progress is truncated to int, so 87.9 shows as 87.
     */
    class ProgressAnimation extends Animation {
        private ProgressBar progressBar;

        private float startValue;
        private float endValue;

        public ProgressAnimation(ProgressBar progressBar, float start, float end) {
            this.progressBar = progressBar;
            this.startValue = start;
            this.endValue = end;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float value = startValue + (endValue - startValue) * interpolatedTime;
            progressBar.setProgress((int) value);
        }
    }
}
