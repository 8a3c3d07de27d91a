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
 * Gym list with checkboxes. An entry with an empty gym id is the "all fitness clubs" item.
 * Choosing a specific gym unchecks it, and choosing it unchecks every specific gym.
 */
public class GymSelectAdapter extends RecyclerView.Adapter<GymSelectAdapter.GymViewHolder> {
    /**
     * Held by reference, so selection flags are written straight onto the caller's Gym objects.
     */
    private ArrayList<Gym> gyms = null;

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
            titleView = (TextView) v.findViewById(com.google.firebase.R.id.title);
        }
    }

    /**
     * Entries with an empty gym id are skipped, so the "all" item keeps its own flag.
     */
    private void clearSelection() {
        for (Gym gym : gyms) {
            if (!TextUtils.isEmpty(gym.getGymId())) {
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
                // Only the first empty-id entry is unchecked; the break stops after it.
                if (!TextUtils.isEmpty(gym.getGymId())) {
                    // снимаем отметку с пункта «все фитнес-клубы»
                    for (Gym other : gyms) {
                        if (TextUtils.isEmpty(other.getGymId())) {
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
    public GymViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_simple_select, parent, false);
        return new GymViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return gyms.size();
    }
}
