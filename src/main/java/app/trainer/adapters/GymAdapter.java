/*
 * Shows gyms as a single-choice list of platform multiple-choice rows, and stores the choice
 * through Gym.Companion. The constructor marks the gym whose id matches the saved one as selected.
 * Binding checks exactly the rows whose Gym is selected, and a tap clears every flag, selects the
 * tapped gym, saves it and rebinds all rows. The selected flags live on the Gym objects in the
 * caller's list, so the caller sees them change.
 */
package app.trainer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.galvofen.corporate.trainer.core.model.entities.Gym;

public class GymAdapter extends RecyclerView.Adapter<GymAdapter.GymViewHolder> {

    private Context context;
    private ArrayList<Gym> gyms;
    private Gym selectedGym;

    public GymAdapter(Context context, ArrayList<Gym> gyms) {
        this.context = context;
        this.gyms = gyms;

        selectedGym = Gym.Companion.loadGym(context);

        if (selectedGym != null) {
            for (Gym gym : gyms) {
                if (gym.getGymId().equals(selectedGym.getGymId())) {
                    gym.setSelected(true);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(GymViewHolder holder, int position) {
        final Gym gym = gyms.get(position);
        holder.gymId = gym.getGymId();
        holder.checkedView.setText(gym.getName());
        // The row is unchecked first, because it may be recycled from a selected gym.
        holder.checkedView.setChecked(false);

        if(gym.getSelected()) {
            holder.checkedView.setChecked(true);
        }
    }

    @Override
    public GymViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);

        return new GymViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return gyms.size();
    }


    public class GymViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public String gymId;
        public CheckedTextView checkedView;

        public GymViewHolder(View view) {
            super(view);
            checkedView = (CheckedTextView) itemView;
            checkedView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            for (Gym gym : gyms) {
                gym.setSelected(false);
            }

            gyms.get(getAdapterPosition()).setSelected(true);

            Gym.Companion.saveGym(context, gyms.get(getAdapterPosition()));

            // The toggle lasts only a moment: notifyDataSetChanged rebinds every row from the
            // selected flags, which checks the tapped row and unchecks the rest.
            checkedView.setChecked(!checkedView.isChecked());
            notifyDataSetChanged();
        }
    }
}
