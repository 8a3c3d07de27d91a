/*
 * Lists the trainer's services in the gym given by the "gym_id" extra and returns the one tapped.
 * onCreate sets up the list and calls loadTrainings. That method shows the progress bar, posts the
 * employeeServices request and, on reply, parses the JSON array with Gson into Training objects.
 * An empty list shows a toast and leaves the list without an adapter; otherwise the inner
 * TrainingAdapter fills two-line rows. A row tap calls onTrainingSelected, which puts the
 * service's JSON into the result with RESULT_OK and finishes. Errors hide the progress bar and
 * show the Volley error.
 */
package ru.galvofen.corporate.trainer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;

import api.Analytics;
import api.AppUtils;
import api.TrainerApi;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Training;

/**
 * Service picker for an event: lists the trainer's services in the gym of the extra "gym_id"
 * (employeeServices) and returns the tapped one as JSON in the extra "service".
 */
public class ChooseTrainingActivity extends BaseTrainerActivity {
    private RecyclerView trainingsList;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Analytics.trackActivity(App.getInstance(), this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout__list);
        setTitle(R.string.choose_service);

        trainingsList = findViewById(R.id.list);
        trainingsList.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progress_bar);
        // This runs on every onCreate, so a re-created activity, for example after rotation, asks
        // the server again instead of keeping the earlier list.
        loadTrainings();
    }

    private void loadTrainings() {
        progressBar.setVisibility(View.VISIBLE);
        // getStringExtra gives null when the caller did not set "gym_id", and that null is passed
        // straight to the request builder.
        requestQueue.add(new TrainerApi().getEmployeeServices(getIntent().getStringExtra("gym_id"), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressBar.setVisibility(View.GONE);
                ArrayList<Training> trainings = AppUtils.createGson().fromJson(String.valueOf(response), new TypeToken<ArrayList<Training>>() {}.getType());
                // On an empty or null reply the progress bar is already hidden, so the screen is
                // left blank apart from the toast.
                if (trainings == null || trainings.isEmpty()) {
                    AppUtils.showToast(getString(R.string.error_list_is_empty));
                    return;
                }
                trainingsList.setAdapter(new TrainingAdapter(trainings));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                AppUtils.showVolleyError(ChooseTrainingActivity.this, error);
            }
        }));
    }

    private void onTrainingSelected(Training training) {
        Intent result = new Intent();
        // The whole Training is serialized, nested gyms and category included, so the caller reads
        // it back with Gson under "service".
        result.putExtra("service", AppUtils.createGson().toJson(training));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Two-line rows: the service name, then its duration.
     */
    class TrainingAdapter extends RecyclerView.Adapter<TrainingAdapter.TrainingHolder> {
        /**
         * Kept as passed, so the row count follows this list's size.
         */
        private final ArrayList<Training> trainings;

        TrainingAdapter(ArrayList<Training> trainings) {
            this.trainings = trainings;
        }

        @Override
        public TrainingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself;
            // simple_list_item_2 provides text1 and text2.
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new TrainingHolder(view);
        }

        @Override
        public void onBindViewHolder(TrainingHolder holder, int position) {
            final Training training = trainings.get(position);
            holder.nameView.setText(training.name);
            // Gives text such as "Duration: 45", with the label from R.string.duration and the
            // number of minutes.
            holder.durationView.setText(getString(R.string.duration) + ": " + training.duration);
            // The listener is set again on every bind because holders are recycled; each listener
            // captures the Training of its own bind, so a reused row never returns a stale
            // service.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTrainingSelected(training);
                }
            });
        }

        @Override
        public int getItemCount() {
            return trainings.size();
        }

        class TrainingHolder extends RecyclerView.ViewHolder {
            final TextView nameView;
            final TextView durationView;

            TrainingHolder(View itemView) {
                super(itemView);
                // The platform ids text1 and text2 match the two lines of simple_list_item_2.
                nameView = itemView.findViewById(android.R.id.text1);
                durationView = itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
