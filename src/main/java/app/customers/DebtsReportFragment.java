/*
 * Shows a list of debt reports fetched from the trainer API, with a card holding two totals.
 * onCreate takes the request queue. onCreateView inflates the layout, looks up the views and
 * starts the first load, and a swipe-to-refresh gesture repeats the same load. loadDebts hides the
 * content and shows the progress bar. The response callback then parses the JSON array with Gson,
 * fills the list or shows the empty layout, and hands the same list to updateTotals. Both
 * callbacks return early once the fragment is detached, not added or being removed, because they
 * can arrive after the view is gone.
 */
package app.customers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.DebtReport;

import utils.datetime.DateTime;

import api.AppUtils;
import api.TrainerApi;
import app.trainer.adapters.DebtReportAdapter;
import network.RequestManager;

public class DebtsReportFragment extends Fragment {
    LinearLayout emptyLayout;
    RequestQueue requestQueue;
    ProgressBar progressBar;
    TextView debtsText;
    TextView totalText;
    CardView totalCard;
    SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    /**
     * Zero values are written first, so totals from a previous load never remain when the new list
     * is null or empty; in that case the card stays hidden, as loadDebts hid it before the
     * request.
     */
    private void updateTotals(ArrayList<DebtReport> debtReports) {
        String debts = getString(R.string.debt) + ": " + 0;
        String total = getString(R.string.total) + ": " + 0;

        debtsText.setText(debts);
        totalText.setText(total);

        if (debtReports == null || debtReports.size() == 0) return;

        // Each dated report adds its amount to the total, and also to the debt when its training
        // date is before the moment of the check. Example: amounts 100 with a past date and 50
        // with a future date give Debt: 100 and Total: 150.
        int debt = 0;
        int sum = 0;
        for (DebtReport item : debtReports) {

            // Reports without a training date are not counted.
            if (item.trainingDate == null) continue;

            sum += item.totalAmount;
            if (item.trainingDate.getInMillis() < new DateTime().getInMillis()) {
                debt += item.totalAmount;
            }
        }

        debts = getString(R.string.debt) + ": " + debt;
        total = getString(R.string.total) + ": " + sum;

        debtsText.setText(debts);
        totalText.setText(total);
        // The card appears only after a non-empty list, and loadDebts hides it again at the start
        // of every reload.
        totalCard.setVisibility(View.VISIBLE);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_debts_report);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyLayout = view.findViewById(R.id.ll_empty);
        progressBar = view.findViewById(R.id.progress_bar);
        debtsText = view.findViewById(R.id.tv_debts);
        totalText = view.findViewById(R.id.tv_total);
        totalCard = view.findViewById(R.id.cv_total);

        swipeRefresh = view.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The success and error callbacks of loadDebts both clear this indicator.
                swipeRefresh.setRefreshing(true);
                loadDebts();
            }
        });
    }

    private void loadDebts() {
        // Skips the load when the fragment has no host, because getString, getContext and the
        // callbacks need one.
        if (isDetached() || !isAdded() || isRemoving()) return;

        // Only the progress bar is visible while the request is in flight; the response then
        // chooses between the list and the empty layout.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        totalCard.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        requestQueue.add(new TrainerApi().getDebtsReport(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                if (isDetached() || !isAdded() || isRemoving()) return;

                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                Gson gson = AppUtils.createGson();

                // The TypeToken keeps the generic element type, so Gson builds DebtReport objects
                // rather than plain maps.
                ArrayList<DebtReport> debtReports = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<DebtReport>>() {
                }.getType());

                if (debtReports == null || debtReports.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    DebtReportAdapter adapter = new DebtReportAdapter(getContext(), debtReports);
                    recyclerView.setAdapter(adapter);
                }

                updateTotals(debtReports);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isDetached() || !isAdded() || isRemoving()) return;

                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // On error the list, card and empty layout stay hidden as loadDebts left them, and
                // only the message shown through AppUtils reports the failure.
                AppUtils.showVolleyError(getActivity(), volleyError);
            }
        }));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue must exist before onCreateView, because loadDebts adds its request to it.
        requestQueue = RequestManager.getInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__debts_report, container, false);
        setHasOptionsMenu(true);
        // Views are looked up before the first load, since loadDebts and its callbacks use them
        // directly.
        initViews(view);
        loadDebts();
        return view;
    }
}
