/*
 * Shows a plan-versus-fact report for a date range, which defaults to the current month, and opens
 * a details screen for a tapped row. onCreateView sets the range, looks up the views, binds the
 * date pickers and the OK button, and starts the first load. Picking a date only changes the
 * startDate or endDate field and its label. The report is requested again only on OK or on a swipe
 * refresh. loadPlanFacts sends both dates as yyyy-MM-dd, fills the list or the empty layout from
 * the parsed JSON, and attaches a click listener that passes the loaded range to
 * PlanFactDetailsActivity.
 */
package app.customers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import ru.galvofen.corporate.trainer.activities.PlanFactDetailsActivity;
import ru.galvofen.corporate.trainer.core.model.entities.PlanFact;

import utils.datetime.DateTime;

import api.AppUtils;
import api.TrainerApi;
import app.dialog.DatePickerDialogFragment;
import app.trainer.adapters.PlanFactAdapter;
import listeners.ItemClickListener;
import network.RequestManager;

public class PlanFactFragment extends Fragment {
    LinearLayout emptyLayout;
    RequestQueue requestQueue;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout startDateLayout;
    LinearLayout endDateLayout;
    TextView startDateText;
    TextView endDateText;
    Button okButton;
    private RecyclerView recyclerView;
    /**
     * Range of the report: it is set in onCreateView before any view code reads it, and the picker
     * callbacks replace it.
     */
    private DateTime startDate;
    private DateTime endDate;

    /**
     * Labels use dd.MM.yyyy, while requests use yyyy-MM-dd.
     */
    private void bindListeners() {
        startDateText.setText(startDate.toString("dd.MM.yyyy"));
        endDateText.setText(endDate.toString("dd.MM.yyyy"));

        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The end date, as it stands when the dialog opens, caps the start picker, so a
                // start after the end cannot be picked there; the start date bounds the end picker
                // from below in the same way.
                showDatePicker(startDate, null, endDate, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker reports months from 0, so the month is raised by one before
                        // the DateTime is built; March arrives as 2 and is passed on as 3.
                        startDate = new DateTime(year, ++month, day);
                        startDateText.setText(startDate.toString("dd.MM.yyyy"));
                    }
                });
            }
        });

        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(endDate, startDate, null, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                        endDate = new DateTime(year, ++month, day);
                        endDateText.setText(endDate.toString("dd.MM.yyyy"));
                    }
                });
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apart from pulling to refresh, OK is the only way to apply a changed range.
                loadPlanFacts();
            }
        });
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_plan_fact);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyLayout = view.findViewById(R.id.ll_empty);
        startDateLayout = view.findViewById(R.id.ll_start_date);
        endDateLayout = view.findViewById(R.id.ll_end_date);
        startDateText = view.findViewById(R.id.tv_start_date);
        endDateText = view.findViewById(R.id.tv_end_date);
        progressBar = view.findViewById(R.id.progress_bar);

        swipeRefresh = view.findViewById(R.id.swiperefresh);
        okButton = view.findViewById(R.id.btn_ok);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both callbacks of loadPlanFacts set this indicator back to false.
                swipeRefresh.setRefreshing(true);
                loadPlanFacts();
            }
        });
    }

    private void loadPlanFacts() {
        // Skips the request when the fragment has no host, since getContext and the callbacks need
        // one.
        if (isDetached() || !isAdded() || isRemoving()) return;

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        // The item click listener captures these locals, which is why the details screen sees the
        // range of this request.
        String start = startDate.toString("yyyy-MM-dd");
        String end = endDate.toString("yyyy-MM-dd");

        requestQueue.add(new TrainerApi().getPlanFactReport(start, end, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                if (isDetached() || !isAdded() || isRemoving()) return;

                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                Gson gson = AppUtils.createGson();

                // An empty JSON array parses to an empty list and shows the empty layout, the same
                // as a null result.
                ArrayList<PlanFact> reports = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<PlanFact>>() {
                }.getType());

                if (reports == null || reports.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    PlanFactAdapter adapter = new PlanFactAdapter(getContext(), reports);

                    adapter.setListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(int position, Object data) {
                            // The adapter hands over an Object, so only PlanFact rows open the
                            // details screen and other data is ignored.
                            if (data instanceof PlanFact) {
                                PlanFact report = (PlanFact) data;
                                Intent intent = new Intent(getContext(), PlanFactDetailsActivity.class);
                                intent.putExtra("trainingKindId", report.trainingKind.id);
                                // The details get the range this report was loaded for, not a
                                // range picked since but not yet applied with OK.
                                intent.putExtra("startDate", start);
                                intent.putExtra("endDate", end);
                                intent.putExtra("trainingKindId", report.trainingKind.id);

                                startActivity(intent);
                                // The slide animation follows startActivity directly so that it
                                // applies to this transition.
                                getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                            }
                        }
                    });

                    recyclerView.setAdapter(adapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isDetached() || !isAdded() || isRemoving()) return;

                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // On error the list and empty layout stay hidden, leaving only the error message
                // from AppUtils.
                AppUtils.showVolleyError(getActivity(), volleyError);
            }
        }));
    }

    /**
     * Opens a date dialog limited by minDate and maxDate and reports the choice through the
     * listener; the callers pass null for one of the two bounds. Nothing is shown when there is no
     * fragment manager.
     */
    public void showDatePicker(DateTime date, DateTime minDate, DateTime maxDate, DatePicker.OnDateChangedListener listener) {
        DatePickerDialogFragment datePickerDialog = new DatePickerDialogFragment();
        datePickerDialog.setSelectedDate(date);
        datePickerDialog.setMinDate(minDate);
        datePickerDialog.setMaxDate(maxDate);
        datePickerDialog.setOnDateChangedListener(listener);
        if (getFragmentManager() != null) {
            datePickerDialog.show(getFragmentManager(), "datepicker");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = RequestManager.getInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__plan_fact, container, false);
        // The default range is the current month: its first day, and endOfMonth of that same date.
        // bindListeners formats both dates, so they must be set before it runs.
        startDate = new DateTime().startOfMonth();
        endDate = startDate.endOfMonth();
        requestQueue = RequestManager.getInstance(getContext());
        initViews(view);
        bindListeners();
        loadPlanFacts();
        return view;
    }
}
