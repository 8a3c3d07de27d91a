/*
 * Lists gyms for the user to pick from and saves a choice as the primary gym. onCreate binds the
 * list and calls loadGyms, which builds a request body from the stored chain code, if any, and
 * sends a catalog request typed by GymListTypeToken. On success the list is sorted by name, shown
 * through GymAdapter and saved; on error a dialog offers a retry that calls loadGyms again. The
 * confirm item in the toolbar reads back the stored gym, makes it primary and finishes with
 * RESULT_OK, or shows an error dialog if none is stored.
 */
package ru.galvofen.corporate.trainer.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import api.Analytics;
import api.AppUtils;

import api2.ApiEndpoint;
import api2.ApiRequest;

import app.trainer.adapters.GymAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Chain;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;
import ru.galvofen.corporate.trainer.core.model.entities.GymRequestBody;

public final class GymsActivity extends BaseTrainerActivity {

    private LinearLayoutManager layoutManager;
    private RecyclerView gymsView;
    private ProgressBar progressBar;

    @Override
    protected boolean isTitleEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Analytics.trackActivity(App.getInstance(), this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout__list);

        gymsView = findViewById(R.id.list);

        layoutManager = new LinearLayoutManager(this);
        gymsView.setLayoutManager(layoutManager);

        progressBar = findViewById(R.id.progress_bar);
        loadGyms();
    }

    private void loadGyms() {
        progressBar.setVisibility(View.GONE);
        // Without a stored chain the body stays null and the request is sent without one.
        Chain chain = Chain.Companion.load();
        GymRequestBody requestBody = null;
        if (chain != null) {
            requestBody = new GymRequestBody(chain.getCode());
        }
        progressBar.setVisibility(View.VISIBLE);
        // The token holds ArrayList<Gym>, so the response is parsed into gyms even though the
        // listener receives a raw ArrayList.
        Type type = new GymListTypeToken().getType();
        Response.Listener<ArrayList> successListener = gyms ->
                onGymsLoaded(this, gyms);
        Response.ErrorListener errorListener = error ->
                onGymsError(this, error);
        ApiRequest apiRequest = new ApiRequest<>(ApiEndpoint.CatalogGyms, type, requestBody, successListener, errorListener);
        requestQueue.add(apiRequest);
    }

    private static final void onGymsLoaded(GymsActivity activity, ArrayList gyms) {
        activity.progressBar.setVisibility(View.GONE);
        // Sorts in place before the adapter sees the list, using case-sensitive String order of
        // names.
        CollectionsKt.sortWith(gyms, (Comparator<Gym>) (first, second) ->
                compareGyms(first, second));
        Log.e("GymPickerModel", "Got gyms: " + gyms);
        GymAdapter adapter = new GymAdapter(activity, gyms);
        activity.gymsView.setAdapter(adapter);
        // The list is saved in its sorted order.
        Gym.Companion.saveList(activity, gyms);
    }

    /**
     * Compares gyms by name; a null gym compares equal to anything.
     */
    private static final int compareGyms(Gym gym1, Gym gym2) {
        if (gym1 == null || gym2 == null) {
            return 0;
        }
        return gym1.getName().compareTo(gym2.getName());
    }

    private static final void onGymsError(GymsActivity activity, VolleyError error) {
        // Error handling
        activity.progressBar.setVisibility(View.GONE);
        // Retry dismisses the dialog and starts a fresh load, which rebuilds the request body.
        AppUtils.showVolleyErrorWithListener("getGyms", activity, error, (dialog, which) ->
                retryLoadGyms(activity, dialog, which));
    }

    private static final void retryLoadGyms(GymsActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.loadGyms();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar__my_gyms, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.actionbar_myGyms_ok) {
            return super.onOptionsItemSelected(item);
        }

        // Confirms whatever Gym.Companion.loadGym returns. A null result shows an error and leaves
        // the screen open.
        Gym gym = Gym.Companion.loadGym(this);
        if (gym == null) {
            AppUtils.showErrorDialog(this, getString(R.string.error));
            return false;
        }

        AppUtils.setPrimaryGym(gym);
        setResult(RESULT_OK);
        finish();
        return true;
    }
}
