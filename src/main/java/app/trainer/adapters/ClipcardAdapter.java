/*
 * Shows a list of Training entries as clip-card rows in a RecyclerView, using the item_clipcard
 * layout and ClipcardViewHolder. onCreateViewHolder inflates a row, and onBindViewHolder fills it
 * from the training at that position: the remaining count, the name with its duration, the expiry
 * date, the category and a divider. The constructor keeps the caller's list by reference and
 * nothing here changes it, so a caller that edits that list must notify the adapter itself.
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

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Training;

import utils.datetime.DateTime;
import utils.datetime.TimeSpan;

import viewholders.ClipcardViewHolder;

public class ClipcardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Training> trainings = new ArrayList<>();
    private Context context;

    public ClipcardAdapter(Context context, ArrayList<Training> trainings) {
        this.context = context;
        this.trainings = trainings;
    }

    @Override
    public int getItemCount() {
        return trainings.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClipcardViewHolder viewHolder = (ClipcardViewHolder) holder;
        final Training training = trainings.get(position);
        viewHolder.countView.setText(String.format(App.instance.getResources().getString(R.string.remaining_d1), training.count));

        String nameText = training.name;
        // The duration suffix is added only for positive durations: name 'Yoga' with duration 60
        // gets ', ' plus the d1_minutes text for 60, while duration 0 leaves the name as it is.
        if(training.duration > 0) {
            nameText += ", " + String.format(App.instance.getResources().getString(R.string.d1_minutes), training.duration);
        }

        viewHolder.nameView.setText(nameText);
        // durationView always gets the minutes text, even when duration is 0 and the name carries
        // no suffix.
        viewHolder.durationView.setText(String.format(App.instance.getResources().getString(R.string.d1_minutes), training.duration));
        viewHolder.activeUntilView.setText(String.format(App.instance.getString(R.string.active_until_s1), training.endDate.toString("dd MMMM yyyy")));

        // Highlight cards that expire in less than two weeks
        long millisToEnd = training.endDate.getInMillis() - DateTime.now().getInMillis();
        // For an end date 10 days ahead, the span's days() value is below 14, so the accent colour
        // is used. Both branches set a colour because a recycled row keeps whatever colour it had
        // last.
        if (new TimeSpan(millisToEnd).days() < 14) {
            viewHolder.activeUntilView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            viewHolder.activeUntilView.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        }

        // The category is hidden, not left blank, when its name is null or empty, and it is made
        // visible again when a recycled row gets a named category.
        if (!TextUtils.isEmpty(training.trainerCategory.name)) {
            viewHolder.categoryView.setText(training.trainerCategory.name);
            viewHolder.categoryView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.categoryView.setVisibility(View.GONE);
        }

        final int lastIndex = trainings.size() - 1;

        View dividerView = viewHolder.dividerView;

        // The last row has no divider below it; every other row turns the divider back on, since
        // rows are recycled.
        if(position == lastIndex) {
           dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clipcard, parent, false);
        return new ClipcardViewHolder(v);
    }

}
