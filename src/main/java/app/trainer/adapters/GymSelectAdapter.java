package app.trainer.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;

/**
 * Gym list with checkboxes. The entry with the all-zero gym id is the "all fitness clubs" item.
 * Choosing a specific gym unchecks it, and choosing it unchecks every specific gym.
 */
public class GymSelectAdapter extends RecyclerView.Adapter<GymSelectAdapter.GymViewHolder> {
    /**
     * Held by reference, so selection flags are written straight onto the caller's Gym objects.
     */
    private ArrayList<Gym> gyms = null;

    private static final String ALL_GYMS_ID = "00000000-0000-0000-0000-000000000000";

    public GymSelectAdapter(ArrayList<Gym> gyms) {
        this.gyms = gyms;

    }

    public class GymViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public CheckBox checkBox;
        public String gymId;

        public GymViewHolder(View v) {
            super(v);
            checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            titleView = (TextView) v.findViewById(R.id.title);
        }
    }

    /**
     * The "all" entry is skipped, so it keeps its own flag.
     */
    private void clearSelection() {
        for (Gym gym : gyms) {
            if (!ALL_GYMS_ID.equals(gym.getGymId())) {
                gym.setSelected(false);
            }
        }
    }

    /**
     * Result is in list order and can include the "all" entry if it is selected.
     */
    public ArrayList<Gym> getSelectedGyms () {
        ArrayList<Gym> selectedGyms = new ArrayList<>();
        for (Gym gym : gyms) {
            if (gym.getSelected()) {
                selectedGyms.add(gym);
            }
        }
        return selectedGyms;
    }

    @Override
    public void onBindViewHolder(final GymViewHolder holder, int position) {
        final Gym gym = gyms.get(position);
        holder.gymId = gym.getGymId();

        holder.titleView.setText(gym.getName());
        holder.checkBox.setChecked(gym.getSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first "all" entry is unchecked; the break stops after it.
                if (!ALL_GYMS_ID.equals(gym.getGymId())) {
                    // снимаем отметку с пункта «все фитнес-клубы»
                    for (Gym other : gyms) {
                        if (ALL_GYMS_ID.equals(other.getGymId())) {
                            other.setSelected(false);
                            break;
                        }
                    }
                } else {
                    // если выбрали все фитнес-клубы, снимаем отметки со всех остальных
                    gym.setSelected(!gym.getSelected());
                    clearSelection();
                }
                // Whatever either branch set, the tapped gym's final flag is the toggled checkbox
                // state.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                gym.setSelected(holder.checkBox.isChecked());
                // Full rebind is needed because flags on other rows may have changed.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public GymViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_simple_select, parent, false);
        return new GymViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return gyms.size();
    }
}
