/*
 * Shows a detailed plan/fact report for one training kind over a date range, all three taken from
 * the launching intent's extras. onCreate reads the extras, sets up the list and starts a single
 * request. The response is parsed into PlanFactDetails rows and bound through a new adapter, while
 * a progress dialog covers the request and is closed by either listener.
 */
package ru.galvofen.corporate.trainer.activities;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.trainer.adapters.PlanFactDetailsAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import api.AppUtils;
import api.TrainerApi;

import java.util.ArrayList;

import org.json.JSONArray;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.PlanFactDetails;

public class PlanFactDetailsActivity extends BaseTrainerActivity {

    RecyclerView detailsList;
    /**
     * Each extra is stored as received, left null if the launcher did not set it, and passed to
     * the API as is.
     */
    String trainingKindId;
    String startDate;
    String endDate;

    private void loadPlanFactDetails() {

        // Declared final so the anonymous listeners below can capture and dismiss it.
        final ProgressDialog dialog = AppUtils.showProgressDialog(
                PlanFactDetailsActivity.this,
                getString(R.string.please_wait),
                getString(R.string.loading_in_progress));

        requestQueue.add(new TrainerApi().getFactDetailedReport(
                trainingKindId,
                startDate,
                endDate,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        dialog.dismiss();
                        // The TypeToken keeps the element type, so Gson returns PlanFactDetails
                        // objects instead of generic maps.
                        ArrayList<PlanFactDetails> planFactDetails = AppUtils.createGson()
                                .fromJson(response.toString(), new TypeToken<ArrayList<PlanFactDetails>>() {
                                }.getType()
                                );
                        PlanFactDetailsAdapter adapter = new PlanFactDetailsAdapter(PlanFactDetailsActivity.this, planFactDetails);
                        // Each load creates a fresh adapter, replacing any earlier one.
                        detailsList.setAdapter(adapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                AppUtils.showVolleyError(PlanFactDetailsActivity.this, volleyError);
            }
        }));


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_fact_details);

        // With no intent the user sees a generic error and the screen closes before any extra or
        // view is read.
        if(getIntent() == null){
            AppUtils.showToast(App.instance.getString(R.string.error_unknown));
            finish();
            return;
        }

        trainingKindId = getIntent().getStringExtra("trainingKindId");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");

        detailsList = findViewById(R.id.rv_plan_fact_details);
        detailsList.setLayoutManager(new LinearLayoutManager(this));

        loadPlanFactDetails();
    }

}
