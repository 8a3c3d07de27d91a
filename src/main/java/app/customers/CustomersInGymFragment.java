/*
 * Shows the customers currently in a chosen gym, sorted by start date, with a local name filter
 * and pull-to-refresh. initViews binds the views, then setupGymSpinner fills the spinner and
 * restores the saved gym into selectedGym, which the adapter and the refresh listener read. The
 * first network load waits until setUserVisibleHint reports the fragment visible, which clears
 * firstLoad; after that, spinner selections and view rebuilds load at once. loadCustomers replaces
 * the customers list, and the text watcher filters that list by name without new requests. The
 * fragment owns a Volley queue made in onCreate and cancelled, stopped and dropped in onDestroy.
 */
package app.customers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.AppUtils;
import api.TrainerApi;

import app.trainer.adapters.CustomerInGymAdapter;
import app.trainer.adapters.GymSpinnerAdapter;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import network.RequestManager;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.activities.BarcodeCaptureResultActivity;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.CustomerInGym;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;

public final class CustomersInGymFragment extends TitledFragment {
    private Spinner gymSpinner;
    private EditText searchField;
    private TextView customersCountView;
    private RecyclerView customersList;
    private SwipeRefreshLayout refreshLayout;
    private RequestQueue requestQueue;
    /**
     * Gym whose customers are shown. It is set from the saved gym and from spinner selections, and
     * it is read by refresh and by the first visible load.
     */
    private Gym selectedGym;
    private CustomerInGymAdapter customersAdapter;
    private ProgressBar progressBar;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Full result of the last load. The filter builds subsets from it and restores it when the
     * search text is cleared.
     */
    private ArrayList<CustomerInGym> customers = new ArrayList<>();
    /**
     * Stays true until the first visible load; while true, spinner selections and setupGymSpinner
     * load nothing.
     */
    private boolean firstLoad = true;

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.swiperefresh);
        progressBar = view.findViewById(R.id.progress_bar);
        gymSpinner = view.findViewById(R.id.sp_gyms);
        searchField = view.findViewById(R.id.et_search);
        customersCountView = view.findViewById(R.id.tv_customers_count);
        customersList = view.findViewById(R.id.rv_customers);

        customersList.setLayoutManager(new LinearLayoutManager(requireContext()));
        customersList.setNestedScrollingEnabled(false);

        setupGymSpinner();

        // setupGymSpinner must run first because it assigns selectedGym, which is read here.
        // Without a stored gym list or a saved gym it stays null; each load sets the gym id again.
        customersAdapter = new CustomerInGymAdapter(getContext(), customers, selectedGym == null ? null : selectedGym.getGymId());

        // A pull with no gym selected sends no request.
        refreshLayout.setOnRefreshListener(
                () -> {
                    if (selectedGym != null) {
                        loadCustomers(selectedGym.getGymId());
                    }
                }
        );

        searchField.addTextChangedListener(searchWatcher);
    }

    private void loadCustomers(String gymId) {
        // Progress shows, the list hides and the header drops its count until the reply arrives.
        progressBar.setVisibility(View.VISIBLE);
        customersList.setVisibility(View.GONE);
        customersCountView.setText(getString(R.string.customers));

        requestQueue.add(new TrainerApi().getCustomersInGym(
                gymId,
                response -> {
                    refreshLayout.setRefreshing(false);

                    Gson gson = AppUtils.createGson();
                    Type listType = new TypeToken<ArrayList<CustomerInGym>>() {
                    }.getType();
                    // Replaces the field with a new list, so the search watcher afterwards filters
                    // the newest result.
                    customers = gson.fromJson(response.toString(), listType);

                    // Orders entries by startDate ascending; a pair where either entry or either
                    // date is null compares as equal.
                    Collections.sort(customers, (o1, o2) -> {
                        if (o1 != null && o2 != null && o1.startDate != null && o2.startDate != null) {
                            return o1.startDate.compareTo(o2.startDate);
                        }
                        return 0;
                    });

                    // Header and adapter are updated only while a context exists, since getString
                    // needs one. The adapter is set on the list again after it receives the new
                    // items and gym id.
                    if (customers != null && getContext() != null) {
                        // For example, 12 customers give the customers string followed by " (12)".
                        String customersTitle = getString(R.string.customers) + " (" + customers.size() + ")";
                        customersCountView.setText(customersTitle);

                        customersAdapter.setItems(customers);
                        customersAdapter.setGymId(gymId);
                        customersList.setAdapter(customersAdapter);
                    }
                    // Runs whether or not the update above happened, so the list becomes visible
                    // again in both cases.
                    progressBar.setVisibility(View.GONE);
                    customersList.setVisibility(View.VISIBLE);
                },
                error -> {
                    // On error the list stays hidden, as it was set at the start of the load.
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    AppUtils.showVolleyError(getActivity(), error);
                }
        ));
    }

    private void setupGymSpinner() {
        // When no list is stored, the spinner stays empty and selectedGym is left as it was.
        ArrayList<Gym> gyms = Gym.Companion.loadList(requireContext());

        if (gyms != null) {
            GymSpinnerAdapter adapter = new GymSpinnerAdapter(requireContext(), gyms);
            gymSpinner.setAdapter(adapter);
            gymSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Each selection records the gym; before the first visible load, recording it
                    // is all that happens.
                    selectedGym = gyms.get(position);
                    if (!firstLoad) {
                        loadCustomers(gyms.get(position).getGymId());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The saved gym replaces any gym stored so far. It is used for loading even if its id
            // matches no row in the list.
            selectedGym = Gym.Companion.loadGym(requireContext());

            // There is no break, so if ids repeat, the last matching row is the one selected.
            for (int i = 0, gymsSize = gyms.size(); i < gymsSize; i++) {
                if (selectedGym != null && TextUtils.equals(selectedGym.getGymId(), gyms.get(i).getGymId())) {
                    gymSpinner.setSelection(i);
                }
            }

            // Applies only when the view is rebuilt after the first visible load; the first load
            // itself comes from setUserVisibleHint.
            if (selectedGym != null && !firstLoad) {
                loadCustomers(selectedGym.getGymId());
            }
        }
    }

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // With no loaded customers the watcher does nothing, so typing before a load leaves
            // the header and the list unchanged.
            if (customers != null && customers.size() > 0) {
                if (!TextUtils.isEmpty(charSequence)) {
                    ArrayList<CustomerInGym> filteredCustomers = new ArrayList<>();
                    for (CustomerInGym customerInGym : customers) {
                        // Case-insensitive substring test on first, last and second name in turn,
                        // and a match on any one is enough. For example, "an" keeps a customer
                        // whose first name is Ivan.
                        boolean matches = customerInGym.customer.firstName.toLowerCase().contains(charSequence.toString().toLowerCase());
                        if (!matches) {
                            matches = customerInGym.customer.lastName.toLowerCase().contains(charSequence.toString().toLowerCase());
                        }
                        if (!matches) {
                            matches = customerInGym.customer.secondName.toLowerCase().contains(charSequence.toString().toLowerCase());
                        }

                        if (matches) {
                            filteredCustomers.add(customerInGym);
                        }
                    }
                    String customersTitle = getString(R.string.customers) + " (" + filteredCustomers.size() + ")";
                    customersCountView.setText(customersTitle);

                    customersAdapter.setItems(filteredCustomers);
                } else {
                    // Empty text restores the full list and its count.
                    customersAdapter.setItems(customers);
                    String customersTitle = getString(R.string.customers) + " (" + customers.size() + ")";
                    customersCountView.setText(customersTitle);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment as not visible when it is created; the false branch of the override
        // below loads nothing.
        setUserVisibleHint(false);

        requestQueue = RequestManager.newRequestQueue(requireContext());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_scanner).setVisible(true);

        if (!App.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
            menu.findItem(R.id.action_scanner).setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_customers_in_gym, container, false);
        setHasOptionsMenu(true);

        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check and the reset make a repeated call do nothing.
        if (requestQueue != null) {
            requestQueue.cancelAll(App.instance);
            requestQueue.stop();
            requestQueue = null;
        }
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
            startActivity(new Intent(getContext(), BarcodeCaptureResultActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Loads once, on the first visible call that has a gym with a non-empty id. If
            // selectedGym is still null at that point, firstLoad stays true and the next visible
            // call tries again.
            if (selectedGym != null && !TextUtils.isEmpty(selectedGym.getGymId()) && firstLoad) {
                firstLoad = false;
                loadCustomers(selectedGym.getGymId());
            }
        }
    }
}
