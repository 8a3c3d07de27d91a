/*
 * Searches the customers of a chosen gym by a typed query and lists the matches. initViews binds
 * the views, fills the gym spinner from the stored gym list, preselects the saved gym and routes
 * the keyboard search action to performSearch. performSearch checks the query and the gym, reads
 * the gym from the spinner, and sends a request through this fragment's own Volley queue. That
 * queue is created in onCreate and cancelled and stopped in onDestroy. The reply either fills the
 * adapter or shows the empty view, and the options menu offers a scanner item only on devices that
 * report a camera.
 */
package app.customers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.AppUtils;
import api.TrainerApi;

import app.trainer.adapters.CustomerSearchAdapter;
import app.trainer.adapters.GymSpinnerAdapter;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import network.RequestManager;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.activities.BarcodeCaptureResultActivity;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Customer;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;

public final class CustomerSearchFragment extends TitledFragment {
    private CustomerSearchAdapter adapter;
    private Spinner gymSpinner;
    private ArrayList<Gym> gyms;
    private RequestQueue requestQueue;
    private EditText searchField;
    private TextView emptyView;
    private RecyclerView customersList;
    private View progressBar;
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Handed to the adapter once in initViews; after that, results reach the screen through
     * adapter.clearCustomers and adapter.addCustomers.
     */
    private final ArrayList<Customer> customers = new ArrayList<>();

    /**
     * Id of the gym that searches go to. It may be empty or null until a gym is saved or picked,
     * and each search overwrites it from the spinner when a gym list exists.
     */
    private String gymId = "";

    private void initViews(View view) {
        searchField = view.findViewById(R.id.editText_customer);
        emptyView = view.findViewById(R.id.tv_empty);
        customersList = view.findViewById(R.id.rv_customers);
        progressBar = view.findViewById(R.id.progressBar);
        gymSpinner = view.findViewById(R.id.gymSpinner);

        customersList.setLayoutManager(new LinearLayoutManager(getContext()));
        customersList.setNestedScrollingEnabled(false);

        // When no list is stored the spinner gets no adapter and so has no selected item;
        // performSearch then refuses to search unless gymId is non-empty.
        gyms = Gym.Companion.loadList(requireContext());
        if (gyms != null) {
            Context context = getContext();
            Objects.requireNonNull(context);
            gymSpinner.setAdapter(new GymSpinnerAdapter(context, gyms));

            Gym savedGym = Gym.Companion.loadGym(requireContext());
            // With no saved gym, gymId becomes null. performSearch then takes the spinner's
            // choice, and blocks the search only when the spinner has none either.
            gymId = savedGym == null ? null : savedGym.getGymId();

            // Selects the spinner row whose id equals the saved one. With no match, the spinner
            // stays on its default row.
            for (int i = 0, gymsSize = gyms.size(); i < gymsSize; i++) {
                if (TextUtils.equals(gyms.get(i).getGymId(), gymId)) {
                    gymSpinner.setSelection(i);
                    break;
                }
            }
        }

        adapter = new CustomerSearchAdapter(getContext(), customers);
        customersList.setAdapter(adapter);
        // The adapter gets the same gym id here, and performSearch renews it each time it reads
        // the spinner.
        adapter.setGymId(gymId);

        // Only the IME search action is consumed; returning false for other actions leaves them to
        // the field's default handling.
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                if (getActivity() != null) {
                    AppUtils.hideKeyboard(requireActivity());
                }
                return true;
            }
            return false;
        });

    }

    private void performSearch() {
        // Old results and both result views are hidden first, so a rejected or failed search
        // leaves a blank area rather than stale matches.
        adapter.clearCustomers();
        emptyView.setVisibility(View.GONE);
        customersList.setVisibility(View.GONE);

        String query = searchField.getText().toString();
        // A query made only of spaces is rejected, but a query that passes is sent untrimmed.
        if (TextUtils.isEmpty(query.trim())) {
            AppUtils.showToast(getString(R.string.empty_search_request));
            return;
        }

        if (TextUtils.isEmpty(gymId) && gymSpinner.getSelectedItem() == null) {
            AppUtils.showToast(getString(R.string.gym_not_selected));
            return;
        }

        App.getInstance().animateVisibility(progressBar, true);

        // With a gym list present, the spinner's current row replaces whatever gymId held,
        // including the saved gym.
        if (gyms != null) {
            gymId = gyms.get(gymSpinner.getSelectedItemPosition()).getGymId();
            adapter.setGymId(gymId);
        }

        requestQueue.add(new TrainerApi().searchCustomers(
                gymId,
                query,
                response -> {
                    // Parsed from the JSON text of the reply; a null or empty result shows the
                    // empty view instead of the list.
                    ArrayList<Customer> found = Customer.deserializeFromJson(response.toString());

                    App.getInstance().animateVisibility(progressBar, false);

                    if (found == null || found.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        adapter.addCustomers(found);
                        customersList.setVisibility(View.VISIBLE);
                    }
                },
                error -> {
                    // On failure the progress bar hides and the error is shown, while the list
                    // stays hidden as the start of performSearch left it.
                    App.getInstance().animateVisibility(progressBar, false);
                    AppUtils.showVolleyError(getActivity(), error);
                }
            ));
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestQueue = RequestManager.newRequestQueue(getContext());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_scanner).setVisible(true);

        // The scanner item is shown by default and hidden again when the device reports no camera
        // of any kind.
        if (!App.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
            menu.findItem(R.id.action_scanner).setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__customer_search, container, false);
        // Required so that onCreateOptionsMenu above is called for this fragment.
        setHasOptionsMenu(true);

        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment's own queue goes with it: pending replies are dropped and its threads end.
        requestQueue.cancelAll(App.instance);
        requestQueue.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_scanner) {
            AppUtils.showToast("Scanner in development");
            // The toast and the launch of the scanner screen both happen, and the event is still
            // passed to the superclass.
            startActivity(new Intent(getContext(), BarcodeCaptureResultActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

}
