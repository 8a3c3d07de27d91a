/*
 * Shows every training service from the server, with selected ones first, and lets the trainer
 * filter them by a search box and save the selected set. onCreate calls super (which creates the
 * request queue), sets the layout, reads the saved gym and calls initViews, which binds the views
 * and starts loadTrainings. The action bar OK item sends the selected trainings with
 * changeServices. onStop dismisses the progress dialog and cancels, stops and clears the queue.
 * onRestart rebuilds the queue and reloads only if a load was still pending.
 */
package ru.galvofen.corporate.trainer.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import api.Analytics;
import api.AppUtils;
import api.TrainerApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;
import ru.galvofen.corporate.trainer.core.model.entities.Training;

import network.RequestManager;

import adapters.TrainingsAdapter;

public class TrainingsForWorkActivity extends BaseTrainerActivity {

    /**
     * Shown while a save runs and dismissed on success, on error or in onStop.
     */
    ProgressDialog progressDialog;

    ProgressBar progressBar;
    TextView emptyView;
    Spinner gymSpinner;
    AppCompatEditText searchEditText;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    TrainingsAdapter adapter;
    /**
     * Stays the empty string when no gym is saved.
     */
    String gymId = "";

    private void initViews() {
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.rv_trainings);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = findViewById(R.id.tv_empty);
        gymSpinner = findViewById(R.id.gymSpinner);

        searchEditText = findViewById(R.id.et_search);

        // The load starts right away, so every view field above must be assigned before this call.
        loadTrainings();
    }

    private void loadTrainings() {
        // Cancels pending requests tagged with App.appContext before a new load starts.
        if (requestQueue != null) requestQueue.cancelAll(App.appContext);
        // The visible progress bar also marks a load as pending; onRestart checks it to decide
        // whether to reload.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // Relies on the queue created in BaseTrainerActivity.onCreate, which runs before
        // initViews, or in onRestart.
        requestQueue.add(new TrainerApi().getAllServices(
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressBar.setVisibility(View.GONE);
                        ArrayList<Training> items = AppUtils.createGson().fromJson(response.toString(),new com.google.gson.reflect.TypeToken<ArrayList<Training>>(){}.getType());
                        // An empty result creates no adapter, so if this is the first load the
                        // adapter stays null and the OK item does nothing.
                        if (items == null || items.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(App.appContext.getString(R.string.error_no_data));
                            return;
                        }
                        // selected trainings first
                        Collections.sort(items, new Comparator<Training>() {
                            @Override
                            public int compare(Training a, Training b)
                            {
                                // Boolean.compare(b, a) puts true before false. For example,
                                // selected flags [false, true, false] sort to [true, false,
                                // false]. Collections.sort is stable, so each group keeps the
                                // server's order.
                                return Boolean.compare(b.selected, a.selected);
                            }
                        });
                        adapter = new TrainingsAdapter(TrainingsForWorkActivity.this, items);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Each successful load adds another watcher. Each watcher filters through
                        // the adapter field, which always points to the latest adapter.
                        searchEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                adapter.getFilter().filter(s);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Hiding the progress bar here clears the pending mark, so onRestart does
                        // not retry a failed load. The empty view stays hidden.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        AppUtils.showVolleyError(TrainingsForWorkActivity.this, volleyError);
                    }
                }
        ));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Analytics.trackActivity(App.getInstance(), this);
        // super.onCreate creates requestQueue, which loadTrainings uses without a null check.
        super.onCreate(savedInstanceState);

        // Goes through the base setContentView override, so the toolbar is configured before
        // initViews runs.
        setContentView(R.layout.activity_trainings_for_work);
        // loadGym may return null, and then gymId keeps its empty default.
        Gym gym = Gym.Companion.loadGym(this);
        if (gym != null) gymId = gym.getGymId();
        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the OK item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.actionbar__my_gyms, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every other item, including Up, goes to the base class.
        if (menuItem.getItemId() != R.id.actionbar_myGyms_ok) return super.onOptionsItemSelected(menuItem);
        // The adapter is null until a non-empty load succeeds. The tap is consumed and nothing is
        // sent.
        if (adapter == null) return true;
        ArrayList<Training> items = adapter.getItems();
        // The error dialog is shown and false is returned, so the item is not reported as handled.
        if (items == null || items.size() == 0) {
            AppUtils.showErrorDialog(this, getString(R.string.error_list_is_empty));
            return false;
        }
        ArrayList<Training> selectedItems = new ArrayList<>();
        // Collects the items whose selected flag is true. An empty selection is still sent.
        for (Training item : items) if (item.selected) selectedItems.add(item);

        progressDialog = AppUtils.showProgressDialog(this, getString(R.string.please_wait), getString(R.string.saving_trainings_for_work));
        // The queue is null if onStop ran and onRestart did not reload, for example when the
        // screen returns after a completed load. A new queue is built here for the save.
        if (requestQueue == null) requestQueue = RequestManager.newRequestQueue(this);
        requestQueue.add(new TrainerApi().changeServices(selectedItems, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Success leaves the list as it is and only reports the save.
                if (progressDialog != null) progressDialog.dismiss();
                AppUtils.showToast(getString(R.string.trainings_saved));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (progressDialog != null) progressDialog.dismiss();
                AppUtils.showVolleyError(TrainingsForWorkActivity.this, volleyError);

            }
        }));

        return true;
    }

    @Override
    protected void onStop() {
        // Runs on every stop, so a save still in progress loses its dialog, and any request
        // cancelled by the tag gets no callback.
        if (progressDialog != null) progressDialog.dismiss();
        if (requestQueue != null) {
            requestQueue.cancelAll(App.appContext);
            requestQueue.stop();
            // Left null so that onRestart, the save path and the base onDestroy can each tell that
            // the queue is gone.
            requestQueue = null;
        }

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A load that onStop cancelled (its progress bar still showing) runs again.
        if (progressBar.getVisibility() == View.VISIBLE) {
            // onStop cleared the queue, and loadTrainings needs one.
            if (requestQueue == null) requestQueue = RequestManager.newRequestQueue(this);
            loadTrainings();
        }
    }

}
