/*
 * Shows a trainer's schedule for a sliding date window, fetched from the server as a JSON array
 * and drawn by a ScheduleAdapter in a RecyclerView. fromDate and toDate hold the window.
 * loadSchedule requests it, and ScheduleLoadListener either builds a new adapter or refreshes the
 * existing one, then switches between the list, the empty text and the spinners. The static nested
 * listeners reach the fragment through the ScheduleLoadListener that created them: scrolling to an
 * edge widens the window by a month, picking a date recentres it, tapping opens the event screen,
 * and cancelling may pass through a cause dialog. onCreate must run before any load because it
 * creates the request queue and the first window, and onDetach stops that queue.
 */
package app.customers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DatePickerDialogFragment;
import app.trainer.adapters.ScheduleAdapter;

import api.Analytics;
import api.AppUtils;
import api.TrainerApi;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import network.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.activities.PassEditActivity;
import ru.galvofen.corporate.trainer.activities.TrainingEventActivity;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.CancelCause;
import ru.galvofen.corporate.trainer.core.model.entities.CancelTrainingResult;
import ru.galvofen.corporate.trainer.core.model.entities.ScheduleItem;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;

import utils.datetime.DateTime;

public class ScheduleFragment extends Fragment {
    /**
     * Created on the first successful load and reused afterwards; the calendar handler and nested
     * listeners read it and can find it null before then.
     */
    ScheduleAdapter adapter;
    private FloatingActionButton addButton;
    RecyclerView scheduleList;
    /**
     * Replaced by each successful response; a null parse result is turned into an empty list, so
     * after the first response it holds a list.
     */
    ArrayList<ScheduleItem> items;
    TextView emptyText;
    RequestQueue requestQueue;
    View progressBar;
    /**
     * Start of the requested window; with toDate it is sent as yyyy-MM-dd bounds, widened by
     * MonthChangeListener and recentred by the date picker.
     */
    DateTime fromDate;
    DateTime toDate;

    /**
     * Small spinners at the list edges, shown while a month is being prepended or appended and
     * hidden when an in-place update arrives.
     */
    ContentLoadingProgressBar topProgressBar;
    ContentLoadingProgressBar bottomProgressBar;

    /**
     * Static, so it outlives any one instance; when it is set and an adapter already exists,
     * onResume reloads once with the full-screen spinner and then clears it.
     */
    static public boolean reloadPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Analytics.trackFragment(App.getInstance(), this);
        super.onCreate(savedInstanceState);
        // The queue lives until onDetach; loadSchedule, the cause fetch and requestCancel all add
        // their requests to it.
        requestQueue = RequestManager.newRequestQueue(getContext());

        // When the private preferences hold the password expiry key, the password edit screen is
        // opened on top of the schedule.
        SharedPreferences sp = getActivity().getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE);
        if (sp.contains("password_expires")) {
            startActivity(new Intent(getContext(), PassEditActivity.class));
        }

        // The first window runs from today minus 14 days to today plus 14, a 29-day span; the
        // shifted day value is passed to the DateTime constructor as it is.
        DateTime currentDate = DateTime.today();
        fromDate = new DateTime(currentDate.year(), currentDate.month(), currentDate.day() - 14);
        toDate = new DateTime(currentDate.year(), currentDate.month(), currentDate.day() + 14);

        // Registered on the application context and removed in onDestroy, so the two calls must
        // stay paired; an update_schedule broadcast triggers a reload.
        LocalBroadcastManager.getInstance(App.appContext).registerReceiver(updateReceiver, new IntentFilter("update_schedule"));
    }

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Before an adapter exists this builds one behind the spinner; afterwards both flags
            // are false and the adapter is refreshed in place with the list left visible.
            loadSchedule(scheduleList.getAdapter() == null, scheduleList.getAdapter() == null, 0, null);
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(updateReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment__schedule, container, false);
        // Needed for this fragment's onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        emptyText = view.findViewById(R.id.tv_empty);
        progressBar = view.findViewById(R.id.progressBar);

        addButton = view.findViewById(R.id.fab);
        topProgressBar = view.findViewById(R.id.progressBar_top);
        bottomProgressBar = view.findViewById(R.id.progressBar_bottom);

        scheduleList = view.findViewById(R.id.scheduleList);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        scheduleList.setLayoutManager(llm);
        // Opens the event screen with request code 65000, so a RESULT_OK return reloads the
        // schedule through onActivityResult.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent tsIntent = new Intent(getActivity(), TrainingEventActivity.class);
                startActivityForResult(tsIntent, 65000);
                getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after the view is built has no adapter, so it creates one; later
        // resumes reload only when reloadPending was set.
        if (scheduleList.getAdapter() == null) {
            loadSchedule(scheduleList.getAdapter() == null, scheduleList.getAdapter() == null, 0, null);
        } else if (reloadPending) {
            loadSchedule(scheduleList.getAdapter() == null, reloadPending, 0, null);
            reloadPending = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only the calendar action is shown; refresh stays hidden here.
        menu.findItem(R.id.action_calendar).setVisible(true);
        menu.findItem(R.id.action_refresh).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Calendar opens a date picker, refresh reloads with the full-screen spinner, and any
        // other item goes to the default handling.
        int itemId = item.getItemId();
        if (itemId != R.id.action_calendar) {
            if (itemId != R.id.action_refresh) {
                return super.onOptionsItemSelected(item);
            }
            loadSchedule(scheduleList.getAdapter() == null, true, 0, null);
            return true;
        }
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        datePicker.setTitle(getString(R.string.refresh));
        datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at 0, so adding 1 gives the 1-based month that DateTime
                // takes; index 0 becomes month 1.
                DateTime date = new DateTime(year, monthOfYear + 1, dayOfMonth);
                // scroll smoothly when the date is already loaded, otherwise reload around it
                if (adapter != null && adapter.getPositionForDate(date) != 0 && scheduleList.getVisibility() == View.VISIBLE
                        && getContext() != null) {
                    // Snapping to start puts the chosen day's row at the top of the list instead
                    // of only bringing it into view.
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                        @Override
                        protected int getVerticalSnapPreference() {
                            return SNAP_TO_START;
                        }
                    };
                    smoothScroller.setTargetPosition(adapter.getPositionForDate(date));
                    if (scheduleList.getLayoutManager() != null) {
                        scheduleList.getLayoutManager().startSmoothScroll(smoothScroller);
                    }
                } else {
                    // Recentres the window on the date: for a chosen day D it becomes D minus 14
                    // days to D plus 14, loaded in place behind the spinner and then scrolled to
                    // D.
                    fromDate = date.addDay(-14);
                    toDate = date.addDay(14);
                    loadSchedule(false, true, 0, date);
                }
            }
        });
        // Confirming a date always recentres and reloads, even when that date is already loaded,
        // unlike the change callback above.
        datePicker.setOnDateSelectedListener(new DatePickerDialogFragment.DateSelectedListener() {
            @Override
            public void onDateSelected(DateTime date) {
                fromDate = date.addDay(-14);
                toDate = date.addDay(14);
                loadSchedule(false, true, 0, date);
            }
        });
        // The picker is shown only while a fragment manager is available.
        if (getFragmentManager() != null) {
            datePicker.show(getFragmentManager(), "datePicker");
        }
        return true;
    }

    @Override
    public void onDetach() {
        // Cancels queued requests tagged with the application context, stops the queue and drops
        // it, so loads must stay within the attached lifetime.
        if (requestQueue != null) {
            requestQueue.cancelAll(App.appContext);
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDetach();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code reloads, including the event-click positions and 65000.
        if (resultCode == Activity.RESULT_OK) {
            // Passing adapter-null for both flags means a first load builds the adapter behind the
            // spinner, while a later one refreshes in place with the list still shown.
            loadSchedule(scheduleList.getAdapter() == null,scheduleList.getAdapter() == null, 0, null);
        }
    }

    /**
     * setPosition chooses a fresh adapter scrolled to today over an in-place update; showProgress
     * hides the list behind the full-screen spinner; direction tells the handler which edge grew;
     * targetDate, when given, is scrolled to after an in-place update.
     */
    final void loadSchedule(final boolean setPosition,  boolean showProgress, int direction, DateTime targetDate) {
        if (showProgress) {
            scheduleList.setVisibility(View.GONE);
        }


        // With showProgress false this call hides the spinner, so edge loads keep the list on
        // screen.
        App.getInstance().animateVisibility(progressBar, showProgress);
        final Context context = getContext();

        // The window bounds are sent as yyyy-MM-dd strings, and the listener keeps this call's
        // arguments so the response is handled the way the caller asked.
        requestQueue.add(new TrainerApi().getServicesSchedule(fromDate.toString("yyyy-MM-dd"),
                toDate.toString("yyyy-MM-dd"),
                new ScheduleLoadListener(this, setPosition, context, targetDate, direction),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the spinner is hidden and the adapter is told that loading
                        // ended, so a later edge scroll can start another load.
                        App.getInstance().animateVisibility(progressBar, false);
                        if (adapter != null) adapter.finishLoading();
                        AppUtils.showVolleyError(getActivity(), volleyError);
                    }
                }));
    }

    /**
     * Handles a schedule response, and acts as the hub that the item, day and scroll listeners it
     * creates hold on to for the fragment and the context.
     */
    static class ScheduleLoadListener implements Response.Listener<JSONArray> {
        final ScheduleFragment fragment;
        final boolean setPosition;
        final Context context;
        final DateTime targetDate;
        final int direction;

        ScheduleLoadListener(ScheduleFragment fragment, boolean setPosition, Context context, DateTime targetDate, int direction) {
            this.fragment =fragment;
            this.setPosition =setPosition;
            this.context =context;
            this.targetDate =targetDate;
            this.direction =direction;
        }

        // Gson type of the schedule list
        static class ScheduleListType extends TypeToken<ArrayList<ScheduleItem>> {
            final ScheduleLoadListener loadListener;
            ScheduleListType(ScheduleLoadListener loadListener) {
                this.loadListener =loadListener;
            }
        }

        @Override
        public void onResponse(JSONArray response) {
            ScheduleListType scheduleListType = new ScheduleListType(this);
            // The JSON array is turned back into a string and parsed with the app's Gson into
            // ScheduleItem objects.
            fragment.items = AppUtils.createGson().fromJson(response.toString(), scheduleListType.getType());

            // A null parse result becomes an empty list so the size checks below hold.
            if (fragment.items == null) {
                fragment.items = new ArrayList<>();
            }

            // Builds a fresh adapter over the current window, wired to the event, day-tap and
            // edge-scroll listeners, then scrolls to today when there is anything to show.
            if (setPosition) {
                fragment.adapter = new ScheduleAdapter(fragment.scheduleList, fragment.fromDate, fragment.toDate, fragment.items, new ScheduleItemClickListener(this), new AddEventListener(this));
                fragment.adapter.setDayScrollListener(new MonthChangeListener(this));
                fragment.scheduleList.setAdapter(fragment.adapter);
                if (fragment.items.size() > 0) {
                    fragment.scheduleList.scrollToPosition(fragment.adapter.getPositionForDate(DateTime.today()));
                }
            } else {
                // An in-place update needs both data and an existing adapter; an empty response
                // leaves the adapter showing its previous days.
                if (fragment.items.size() > 0 && fragment.adapter != null) {
                    // The top day is read before the update: prepending a month (direction below
                    // 0) shifts positions down, and scrolling back to this day with offset 0 keeps
                    // the same day at the top.
                    DateTime currentDateTime = fragment.adapter.getCurrentDate();
                    fragment.adapter.updateDays(fragment.fromDate, fragment.toDate, fragment.items);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.topProgressBar.setVisibility(View.GONE);
                    fragment.bottomProgressBar.setVisibility(View.GONE);
                    if (fragment.items.size() > 0) {
                        // A picker date takes precedence over the scroll direction; with no target
                        // and a direction of 0 or more, the list is moved by the adapter's bottom
                        // and top positions.
                        if (targetDate != null) {
                            fragment.scheduleList.scrollToPosition(fragment.adapter.getPositionForDate(targetDate));
                        } else {
                            if (direction < 0) {
                                ((LinearLayoutManager)fragment.scheduleList.getLayoutManager()).scrollToPositionWithOffset(fragment.adapter.getPositionForDate(currentDateTime), 0);
                            } else {
                                fragment.scheduleList.scrollTo(fragment.adapter.getBottomPosition(), fragment.adapter.getTopPosition());
                            }
                        }
                    }
                }
            }
            // finishLoading runs on every response that finds an adapter, which frees it for the
            // next edge load.
            if (fragment.adapter != null) {
                fragment.adapter.finishLoading();
            }

            App.getInstance().animateVisibility(fragment.progressBar, false);

            // Exactly one of the empty text and the list is shown: zero items shows the text,
            // otherwise the list reappears, undoing the hide done when showProgress was true.
            if (fragment.items.size() == 0) {
                fragment.emptyText.setVisibility(View.VISIBLE);
                fragment.scheduleList.setVisibility(View.GONE);
            } else {
                fragment.emptyText.setVisibility(View.GONE);
                fragment.scheduleList.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * Reacts to taps on an event and to its cancel action, reaching the fragment through the
     * ScheduleLoadListener that built the adapter.
     */
    static class ScheduleItemClickListener implements ScheduleAdapter.EventClickListener {
        final ScheduleLoadListener loadListener;
        ScheduleItemClickListener(ScheduleLoadListener loadListener) {
            this.loadListener =loadListener;
        }

        @Override
        public void onItemClick(View view, int position) {
            // The adapter must tag each event view with its ScheduleItem; the item goes to the
            // event screen as Gson JSON under the event extra.
            ScheduleItem item = (ScheduleItem) view.getTag();

            Intent tsIntent = new Intent(loadListener.context, TrainingEventActivity.class);
            tsIntent.putExtra("event", AppUtils.createGson().toJson(item));
            // The adapter position is the request code, so any event screen returning RESULT_OK
            // reloads the schedule through onActivityResult.
            loadListener.fragment.startActivityForResult(tsIntent, position);
            if (loadListener.fragment.getActivity() != null)
                loadListener.fragment.getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }

        @Override
        public void onCancelClick(ScheduleItem item) {
            if (item == null) {
                return;
            }

            // bookings and personal services need a cancel cause
            if (TextUtils.isEmpty(item.type) || item.type.equals("Booking") || item.type.equals("PersonalService")) {
                // A progress dialog covers the cause fetch; the success and error listeners each
                // dismiss it.
                ProgressDialog dialog = AppUtils.showProgressDialog(loadListener.fragment.getActivity(), loadListener.fragment.getString(R.string.please_wait), loadListener.fragment.getString(R.string.loading_cancel_causes));
                loadListener.fragment.requestQueue.add(new TrainerApi().getCancelCauses(new CancelCausesResponseListener(this, dialog, item), new CancelCausesErrorListener(this, dialog)));
            } else {
                // Other event types are cancelled at once, with no cause.
                requestCancel(item, null);
            }

        }

        /**
         * Used by both the direct path and the cause dialog; shows an indeterminate, cancelable
         * progress dialog and sends the document id with the cause uid, or null when there is no
         * cause.
         */
        final void requestCancel(ScheduleItem item, CancelCause cause) {
            final ProgressDialog dialog = ProgressDialog.show(loadListener.fragment.scheduleList.getContext(),
                    loadListener.fragment.getString(R.string.cancel_record),
                    loadListener.fragment.getString(R.string.request_in_process),
                    true, true);

            loadListener.fragment.requestQueue.add(new TrainerApi().cancelBooking(item.docId, cause != null ? cause.uid : null,
                    new CancelResponseListener(this, dialog, item), new CancelErrorListener(this, dialog)));
        }



        /**
         * Handles the cancel result: the dialog is dismissed first, then the result field decides
         * what happens to the event in the adapter.
         */
        static class CancelResponseListener implements Response.Listener<JSONObject> {
            final ScheduleItemClickListener clickListener;
            final ProgressDialog dialog;
            final ScheduleItem item;
            CancelResponseListener(ScheduleItemClickListener clickListener, ProgressDialog dialog, ScheduleItem item) {
                this.clickListener =clickListener;
                this.dialog =dialog;
                this.item =item;
            }

            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();


                // A null response or a missing result field ends handling silently and leaves the
                // event in the list.
                if (response == null || !response.has("result")) {
                    return;
                }

                // ok and alreadyCanceled both remove the event by document id, but only ok shows a
                // confirmation; any other result keeps the event and shows a cannot-be-cancelled
                // toast.
                if (response.optString("result").equals(CancelTrainingResult.ok)) {
                    clickListener.loadListener.fragment.adapter.removeEvent(item.docId);
                    AppUtils.showToast(clickListener.loadListener.fragment.getString(R.string.record_cancelled));
                } else if (response.optString("result").equals(CancelTrainingResult.alreadyCanceled)){
                    clickListener.loadListener.fragment.adapter.removeEvent(item.docId);
                } else {
                    AppUtils.showToast(clickListener.loadListener.fragment.getString(R.string.record_cannot_be_cancelled));
                }
            }
        }

        /**
         * On a network or server error the progress dialog is dismissed and the Volley error is
         * shown.
         */
        static class CancelErrorListener implements Response.ErrorListener {
            final ScheduleItemClickListener clickListener;
            final ProgressDialog dialog;
            CancelErrorListener(ScheduleItemClickListener clickListener, ProgressDialog dialog) {
                this.clickListener =clickListener;
                this.dialog =dialog;
            }
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                AppUtils.showVolleyError(clickListener.loadListener.fragment.getActivity(), volleyError);
            }
        }

        /**
         * Turns the fetched cause list into a CancelCauseDialog; a chosen cause continues into
         * requestCancel for the same item.
         */
        static class CancelCausesResponseListener implements Response.Listener<JSONArray> {
            final ScheduleItemClickListener clickListener;
            final ProgressDialog dialog;
            final ScheduleItem item;

            CancelCausesResponseListener(ScheduleItemClickListener clickListener, ProgressDialog dialog, ScheduleItem item) {
                this.clickListener =clickListener;
                this.dialog =dialog;
                this.item =item;
            }

            /**
             * Passes the dialog's choice back to requestCancel, using the item stored on the
             * response listener.
             */
            static class CancelCauseSelectListener implements ScheduleFragment.CancelCauseDialog.CancelCauseListener {
                final CancelCausesResponseListener responseListener;
                CancelCauseSelectListener(CancelCausesResponseListener responseListener) {
                    this.responseListener =responseListener;
                }

                @Override
                public void onCancelCauseSelected(CancelCause cause) {
                    responseListener.clickListener.requestCancel(responseListener.item, cause);
                }
            }

            @Override
            public void onResponse(JSONArray response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The raw array goes to the dialog as a JSON string in its arguments, with
                // showPenalty set to true; a null response shows a loading-error toast instead.
                if (response != null) {
                    ScheduleFragment.CancelCauseDialog  cancelCauseDialog = new ScheduleFragment.CancelCauseDialog();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showPenalty", true);
                    bundle.putString("cancelCauses", response.toString());
                    cancelCauseDialog.setArguments(bundle);
                    // The listener is set on the instance, not in the arguments, so a dialog the
                    // system recreates has none, and its OK button then only closes it.
                    cancelCauseDialog.setCancelListener(new CancelCauseSelectListener(this));
                    cancelCauseDialog.show( clickListener.loadListener.fragment.getFragmentManager(), "cancelTraining");
                } else {
                    AppUtils.showToast(clickListener.loadListener.fragment.getString(R.string.error_cancel_causes_loading));
                }
            }


        }

        /**
         * Dismisses the fetch dialog and reports the error; no cancel is sent.
         */
        static class CancelCausesErrorListener implements Response.ErrorListener {
            final ScheduleItemClickListener clickListener;
            final ProgressDialog dialog;
            CancelCausesErrorListener(ScheduleItemClickListener clickListener, ProgressDialog dialog) {
                this.clickListener =clickListener;
                this.dialog =dialog;
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                AppUtils.showVolleyError(clickListener.loadListener.fragment.getActivity(), volleyError);
            }
        }


    }


    /**
     * Single-choice list of cancel causes parsed from the cancelCauses JSON string; OK passes the
     * checked cause to the listener.
     */
    public static class CancelCauseDialog extends DialogFragment {
        private CancelCauseListener listener;
        ArrayList<CancelCause> causes;
        public interface CancelCauseListener {
            void onCancelCauseSelected(CancelCause cause);
        }
        public void setCancelListener(CancelCauseListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog (Bundle savedInstanceState){
            // Falls back to the creation arguments when there is no saved state, so the first show
            // reads the causes put there by CancelCausesResponseListener.
            if (savedInstanceState == null) {
                savedInstanceState = getArguments();
            }

            if (savedInstanceState != null) {
                causes = AppUtils.createGson().fromJson(savedInstanceState.getString("cancelCauses"), new TypeToken<ArrayList<CancelCause>>() {}.getType());

            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.cancel_record));

            View view = View.inflate(getContext(), R.layout.dialog__personal_training_cancel, null);
            builder.setView(view);
            // The list and buttons are set up only when there is at least one cause; otherwise
            // dismiss is requested and a dialog with only the title and layout is built.
            if (causes != null && !causes.isEmpty()) {
                final ListView listView = view.findViewById(R.id.listCause);
                // Rows show each cause's name in the same order as causes, so a checked row index
                // is also the index into causes.
                ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_single_choice, Stream.of(causes).map(new Function<CancelCause, String>() {
                    @Override
                    public String apply(CancelCause source) {
                        return source.name;
                    }
                }).toList());

                listView.setAdapter(adapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener == null) {
                            return;
                        }

                        // With nothing checked the position is -1, so get throws and the catch
                        // shows a toast instead of calling the listener; the dialog closes either
                        // way.
                        int listItemIndex = listView.getCheckedItemPosition();
                        CancelCause cause = null;
                        try {
                            cause = causes.get(listItemIndex);
                            listener.onCancelCauseSelected(cause);
                        } catch (IndexOutOfBoundsException e) {
                            AppUtils.showToast("Oops! ArrayIndexOutOfBoundsException");
                        }

                        dismiss();
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
            } else {
                dismiss();
            }
            return builder.create();
        }
    }
    /**
     * Tapping a day opens the event screen to create an event on it, passing the date as a long
     * under newEventDate with request code 65000.
     */
    static class AddEventListener implements ScheduleAdapter.DayClickListener {
        final ScheduleLoadListener loadListener;
        AddEventListener(ScheduleLoadListener loadListener) {
            this.loadListener =loadListener;
        }

        @Override
        public void onDayClick(long date) {
            Intent tsIntent = new Intent(loadListener.context, TrainingEventActivity.class);
            tsIntent.putExtra("newEventDate", date);
            loadListener.fragment.startActivityForResult(tsIntent, 65000);
            loadListener.fragment.getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    /**
     * Called by the adapter when the list scrolls to an edge; it grows the window by a month on
     * that side and starts an in-place load without the full-screen spinner.
     */
    static class MonthChangeListener implements ScheduleAdapter.DayScrollListener {
        final ScheduleLoadListener loadListener;
        MonthChangeListener(ScheduleLoadListener loadListener) {
            this.loadListener =loadListener;
        }
        @Override
        public boolean onDayScroll(int direction) {
            // Zero means no edge was reached, and returning false tells the adapter that no load
            // started.
            if (direction == 0) {
                return false;
            }

            // extend the loaded interval by a month in the scroll direction
            if (direction > 0) {
                // A window that ended at today plus 14 days now ends one month after that date;
                // the bottom spinner marks the pending append.
                loadListener.fragment.toDate = loadListener.fragment.toDate.addMonth(1);
                loadListener.fragment.bottomProgressBar.setVisibility(View.VISIBLE);
            } else if (direction < 0) {
                // Moving the start back a month prepends days, which is why ScheduleLoadListener
                // restores the previous top day for negative directions.
                loadListener.fragment.fromDate = loadListener.fragment.fromDate.addMonth(-1);
                loadListener.fragment.topProgressBar.setVisibility(View.VISIBLE);
            }

            // The direction is passed on so the response handler knows which edge grew.
            loadListener.fragment.loadSchedule(false, false, direction, null);

            return true;
        }
    }


}
