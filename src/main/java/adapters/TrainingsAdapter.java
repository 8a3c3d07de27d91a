/*
 * Rows are bound from shownItems, which is the same list object as items until the first filter
 * result replaces it. A row tap goes through chooseGyms, and the dialog's callback changes that
 * Training in place. Filtered lists hold the same Training objects as items, so choices made while
 * filtered also show in getItems. The context must be an AppCompatActivity, because the dialog is
 * shown through its support fragment manager.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import app.dialog.GymSelectionDialog;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;
import ru.galvofen.corporate.trainer.core.model.entities.Training;

/**
 * The trainer's services: a box for the ones he works with and the list of their gyms. A tap on a
 * row opens GymSelectionDialog; the gyms applied there become the service's gyms, and the service
 * is checked when at least one gym is chosen. The filter narrows the rows by name; getItems keeps
 * the whole list.
 */
public class TrainingsAdapter extends RecyclerView.Adapter<TrainingsAdapter.TrainingViewHolder> implements Filterable {

    private final Context context;
    private final ArrayList<Training> items;
    /**
     * The rows currently bound; positions in onBindViewHolder and getItemCount index this list,
     * not items.
     */
    private ArrayList<Training> shownItems;

    public TrainingsAdapter(Context context, ArrayList<Training> items) {
        this.context = context;
        this.items = items;
        // No copy is made, so with no filter applied the adapter shows items directly.
        this.shownItems = items;
    }

    public ArrayList<Training> getItems() {
        return items;
    }

    public class TrainingViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView nameView;
        public TextView gymsView;

        public TrainingViewHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.checkbox);
            nameView = v.findViewById(R.id.tv_name);
            gymsView = v.findViewById(R.id.tv_gyms);
        }
    }

    private void chooseGyms(final Training training) {
        GymSelectionDialog dialog = new GymSelectionDialog(context);
        // The dialog is preset with the training's current gyms before it shows.
        dialog.applySelection(training);
        dialog.setListener(new GymSelectionDialog.GymsSelectedListener() {
            @Override
            public void onGymsSelected(ArrayList<Gym> selectedGyms) {
                training.gyms = selectedGyms;
                // The selected flag is derived from the result: applying two gyms gives true,
                // applying none gives false, and the gyms line is then hidden on the next bind.
                training.selected = selectedGyms.size() > 0;
                // Every row is redrawn because the training's position in shownItems is not
                // tracked here.
                notifyDataSetChanged();
            }
        });
        // The cast throws ClassCastException when the adapter was built with a context that is not
        // an AppCompatActivity.
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "gym_selection");
    }

    @Override
    public void onBindViewHolder(TrainingViewHolder holder, int position) {
        final Training training = shownItems.get(position);
        holder.nameView.setText(training.name);
        holder.checkBox.setChecked(training.selected);

        StringBuilder gymNames = new StringBuilder();
        // Names are joined only for a selected training with a gym list; gyms named A and B give
        // "A, B". Empty text hides the line with GONE, so it takes no space.
        if (training.selected && training.gyms != null) {
            for (Gym gym : training.gyms) {
                if (gymNames.length() > 0) gymNames.append(", ");
                gymNames.append(gym.getName());
            }
        }
        holder.gymsView.setText(gymNames);
        holder.gymsView.setVisibility(gymNames.length() > 0 ? View.VISIBLE : View.GONE);

        // The listener is set again on every bind, so a recycled holder opens the dialog for the
        // training it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGyms(training);
            }
        });
    }

    @Override
    public TrainingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_training_for_work, parent, false);
        return new TrainingViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes "", and contains("") is true, so every training with a
                // name passes. A training whose name is null never appears in a result, even for
                // empty text. Matching is a case-insensitive substring test in the default locale:
                // "yoga" matches "Hot Yoga".
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                ArrayList<Training> found = new ArrayList<>();
                // Each filter runs over the full items list, not over shownItems, so narrowing and
                // widening the text both work from the whole list.
                for (Training training : items) {
                    if (training.name != null && training.name.toLowerCase(Locale.getDefault()).contains(text)) {
                        found.add(training);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // From here on shownItems is a new list and no longer the items object itself.
                shownItems = (ArrayList<Training>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
