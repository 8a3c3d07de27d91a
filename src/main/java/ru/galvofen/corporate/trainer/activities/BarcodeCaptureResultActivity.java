/*
 * The code typed into et_barcode is trimmed and sent when btn_search is tapped. loadRegistrations
 * shows only the progress bar and asks for the registration list. Its reply is parsed from the
 * "registrations" array into a list that fills a new adapter. Tapping a row calls approve, which
 * confirms that registration for eventId and marks the row approved once the server agrees.
 * eventId and adapter are the state the load and the approve steps share.
 */
package ru.galvofen.corporate.trainer.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.AppUtils;
import api.TrainerApi;

import app.trainer.adapters.CustomerRegistrationAdapter;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.CustomerRegistration;

/**
 * The registrations for a scanned event code (registrationList), each approvable
 * (registrationConfirm). The camera scan is not part of this build: the code is typed into
 * et_barcode and btn_search sends it.
 */
public class BarcodeCaptureResultActivity extends BaseTrainerActivity {
    EditText barcodeField;
    View progressBar;
    TextView emptyView;
    RecyclerView registrationsView;
    CustomerRegistrationAdapter adapter;
    /**
     * Set only when a search brings back rows, so approve always confirms for the code of the last
     * search that showed a list.
     */
    String eventId;

    private void loadRegistrations(String barcode) {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        registrationsView.setVisibility(View.GONE);

        requestQueue.add(new TrainerApi().getRegistrationList(barcode, response -> {
            progressBar.setVisibility(View.GONE);
            // optJSONArray gives null when the key is missing or is not an array; String.valueOf
            // then yields "null", which Gson reads as a null list, hence the null check below.
            ArrayList<CustomerRegistration> registrations = AppUtils.createGson().fromJson(
                    String.valueOf(response.optJSONArray("registrations")),
                    new TypeToken<ArrayList<CustomerRegistration>>() {
                    }.getType());
            // On an empty reply the list stays hidden, and any adapter from an earlier search is
            // kept but not shown.
            if (registrations == null || registrations.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            // The scanned code names the event the registrations are confirmed for.
            eventId = barcode;
            adapter = new CustomerRegistrationAdapter(this, registrations);
            // The tapped row's position is passed along so that, on success, exactly that row is
            // updated.
            adapter.setListener((position, data) -> approve(position, (CustomerRegistration) data));
            registrationsView.setAdapter(adapter);
            registrationsView.setVisibility(View.VISIBLE);
        }, error -> {
            progressBar.setVisibility(View.GONE);
            AppUtils.showVolleyError(this, error);
        }));
    }

    private void approve(int position, CustomerRegistration registration) {
        // The row is marked approved only in the success callback; on an error it stays as it was.
        // registration.category must be non-null here.
        requestQueue.add(new TrainerApi().confirmRegistration(registration.uid, eventId, registration.category.uid,
                response -> adapter.approveRegistration(position),
                error -> AppUtils.showVolleyError(this, error)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture_result);

        barcodeField = findViewById(R.id.et_barcode);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.tv_empty);
        registrationsView = findViewById(R.id.rv_registrations);
        registrationsView.setLayoutManager(new LinearLayoutManager(this));

        // An empty field still sends a request, with an empty code.
        findViewById(R.id.btn_search).setOnClickListener(v -> loadRegistrations(barcodeField.getText().toString().trim()));
    }
}
