/*
 * Lists trainings with their name, quantity and total duration, which is duration times count.
 * When editable, the user can remove an item, change its quantity, or change its duration if the
 * item allows it, through an input dialog. The adapter shows and edits the caller's list in place:
 * the constructor keeps the passed reference and getTrainings returns it, so changes made here are
 * seen by the caller.
 */
package app.trainer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import api.AppUtils;
import app.dialog.InputDialogFragment;
import listeners.InputListener;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.Training;

public class TrainingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    private ArrayList<Training> trainings = new ArrayList<>();

    /**
     * Read only while binding; after setEditable, rows change only when they are bound again.
     */
    boolean editable;

    public TrainingListAdapter(Context context, ArrayList<Training> trainings) {
        this.context = context;
        this.trainings = trainings;
    }

    public void addTraining(Training training) {
        trainings.add(training);
        notifyDataSetChanged();
    }

    /**
     * Null or empty input adds nothing but still notifies.
     */
    public void addTrainings(ArrayList<Training> trainings) {
        if (trainings != null && trainings.size() > 0)
            this.trainings.addAll(trainings);

        notifyDataSetChanged();
    }

    /**
     * Sums duration times count over the list and skips null entries; for example, 45×2 plus 30×1
     * gives 120.
     */
    public int getTotalDuration() {
        int totalDuration = 0;
        for (Training training : trainings) {
            if (training == null) continue;
            totalDuration += training.duration * training.count;
        }

        return totalDuration;
    }

    public ArrayList<Training> getTrainings() {
        return trainings;
    }

    public void clear() {
        trainings.clear();
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getItemCount() {
        return trainings.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TrainingHolder trainingHolder = (TrainingHolder) holder;
        // Reads the holder's current adapter position rather than the position argument.
        final Training item = trainings.get(trainingHolder.getAdapterPosition());

        trainingHolder.nameView.setText(item.name);
        trainingHolder.quantityView.setText(context.getString(R.string.quantity) + ": " + item.count);
        trainingHolder.durationView.setText(context.getString(R.string.duration) + ": " + item.duration * item.count);

        // Holders are reused, so both branches set visibility, backgrounds and listeners; without
        // the clearing in the else branch, a row could keep the handlers of an earlier editable
        // bind.
        if (editable) {
            trainingHolder.removeButton.setVisibility(View.VISIBLE);
            trainingHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the first element equal to this item, then redraws the whole list.
                    trainings.remove(item);
                    notifyDataSetChanged();
                }
            });


            trainingHolder.quantityView.setBackgroundResource(R.drawable.underline_active);
            trainingHolder.quantityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final InputDialogFragment dialog = new InputDialogFragment();
                    dialog.setTitle(context.getString(R.string.input_serivce_quantity));
                    // The dialog starts at "1", not at the current count. Integer.parseInt throws
                    // NumberFormatException for input that is not a whole number.
                    dialog.setValue("1");
                    dialog.setInputListener(new InputListener() {
                        @Override
                        public void onInput(String inputValue) {
                            item.count = Integer.parseInt(inputValue);
                            trainingHolder.quantityView.setText(context.getString(R.string.quantity) + ": " + item.count);
                            trainingHolder.durationView.setText(context.getString(R.string.duration) + ": " + item.duration * item.count);
                            dialog.dismiss();
                        }
                    });
                    // The context must be an AppCompatActivity for this cast to reach the fragment
                    // manager.
                    dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "count_input_dialog");
                }
            });

            // Duration is editable only when the item allows it; otherwise a tap shows a message.
            if (item.canUpdateDuration()) {
                trainingHolder.durationView.setBackgroundResource(R.drawable.underline_active);
                trainingHolder.durationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final InputDialogFragment dialog = new InputDialogFragment();
                        dialog.setTitle(context.getString(R.string.input_service_duration));
                        dialog.setValue(item.duration + "");
                        dialog.setInputListener(new InputListener() {
                            @Override
                            public void onInput(String inputValue) {
                                item.duration = Integer.parseInt(inputValue);
                                // Both texts are refreshed because the duration shown is the
                                // product of duration and count.
                                trainingHolder.quantityView.setText(context.getString(R.string.quantity) + ": " + item.count);
                                trainingHolder.durationView.setText(context.getString(R.string.duration) + ": " + item.duration * item.count);
                                dialog.dismiss();
                            }
                        });
                        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "duration_input_dialog");
                    }
                });
            } else {
                trainingHolder.durationView.setBackgroundResource(R.drawable.underline_inactive);
                trainingHolder.durationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.showToast(context.getString(R.string.error_duration_set_unavailable));
                    }
                });
            }
        } else {
            trainingHolder.quantityView.setBackgroundResource(R.drawable.underline_inactive);
            trainingHolder.durationView.setBackgroundResource(R.drawable.underline_inactive);
            trainingHolder.removeButton.setVisibility(View.GONE);
            trainingHolder.quantityView.setOnClickListener(null);
            trainingHolder.durationView.setOnClickListener(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.training_for_event, parent, false);
        return new TrainingHolder(v);
    }

    public class TrainingHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView quantityView;
        public TextView durationView;
        public Button removeButton;

        public TrainingHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            quantityView = (TextView) itemView.findViewById(R.id.tv_quantity);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            removeButton = (Button) itemView.findViewById(R.id.btn_remove);
        }
    }
}
