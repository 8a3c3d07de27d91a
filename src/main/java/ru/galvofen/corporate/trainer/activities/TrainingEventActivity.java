/*
 * Screen for creating a training event or editing an existing one: date, gym, room, services,
 * customers and, for group events, a rating. onCreate either starts a blank event or loads an
 * existing one from the server by the docId and type of a schedule item, then applies the server's
 * per-field edit permissions to the views. Child screens for gym, room and services report back
 * through onActivityResult, matched by request code; customers, date and rating come from dialogs.
 * Saving collects the adapters' lists, the room stored in the room view's tag and the spinner's
 * gym into the shared event, posts it, and returns the saved event as JSON.
 */
package ru.galvofen.corporate.trainer.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.customers.ScheduleFragment;
import app.dialog.CustomerSearchDialog;
import dialogs.RatingDialog;
import app.trainer.adapters.CustomerAdapter;
import app.trainer.adapters.GymSpinnerAdapter;
import app.trainer.adapters.TrainingListAdapter;

import api.Analytics;
import api.AppUtils;
import api.TrainerApi;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import listeners.RatingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;

import org.json.JSONObject;

import pickers.DateTimePickerDialog;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Customer;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;
import ru.galvofen.corporate.trainer.core.model.entities.Room;
import ru.galvofen.corporate.trainer.core.model.entities.ScheduleItem;
import ru.galvofen.corporate.trainer.core.model.entities.Training;
import ru.galvofen.corporate.trainer.core.model.entities.TrainingEvent;

import utils.datetime.DateTime;
import utils.singledateandtimepicker.SingleDateAndTimePicker;

import network.RequestManager;

public class TrainingEventActivity extends BaseTrainerActivity {

    private Spinner gymSpinner;
    private TextView dateText;
    private TextView roomText;
    private TextView ratingText;
    private RecyclerView trainingsList;
    private RecyclerView customersList;
    LinearLayout addCustomerButton;
    LinearLayout addServiceButton;
    private TrainingListAdapter trainingsAdapter;
    private CustomerAdapter customersAdapter;

    /**
     * Edit flags start true for a new event and are replaced by the loaded event's canUpdate
     * values; each choose method returns early when its flag is false.
     */
    private boolean gymEditable = true;
    private boolean dateEditable = true;
    private boolean customersEditable = true;
    private boolean servicesEditable = true;
    private boolean roomEditable = true;

    RequestQueue requestQueue;

    /**
     * Stays empty until selectGymAndLoadCustomers resolves a gym; it is passed to the customer
     * search, the service chooser, and the room chooser and save when the spinner has no
     * selection. chooseRoom treats empty as no gym chosen.
     */
    private String gymId = "";
    /**
     * The same list objects are handed to the adapters in initViews.
     */
    ArrayList<Training> trainings = new ArrayList<>();
    ArrayList<Customer> customers = new ArrayList<>();
    /**
     * Reassigned after GymsActivity returns, so a new spinner adapter must be built over the new
     * list at that point.
     */
    ArrayList<Gym> gyms = new ArrayList<>();

    /**
     * Kept from onCreateOptionsMenu; it can still be null when the event load finishes, so the
     * save item is hidden from whichever of the two runs last.
     */
    Menu menu;

    /**
     * Replaced wholesale by the server response when an existing event loads; the date picker and
     * save write into it.
     */
    private TrainingEvent event;
    /**
     * Set from the room chooser or the loaded event, but save reads the room from roomText's tag
     * instead.
     */
    private Room room;

    /**
     * Primary gym stored on the device; used for gymId only when the event carries no gym.
     */
    Gym gym;

    /**
     * Request codes tell the three child screens' results apart in onActivityResult.
     */
    private int trainingRequestCode = 109;
    private int roomRequestCode = 9012;
    private int gymRequestCode = 500;

    // The first selection callback comes from the initial setSelection, so it must not reset the room
    private boolean gymSpinnerReady = false;

    /**
     * Shown only for a loaded event with a non-empty online link.
     */
    private Button onlineButton;


    /**
     * Must run after setContentView and before selectGymAndLoadCustomers, which uses the spinner
     * and customer adapter built here.
     */
    private void initViews() {
        addCustomerButton = findViewById(R.id.btn_add_customer);
        addServiceButton = findViewById(R.id.btn_add_service);
        dateText = findViewById(R.id.textView_date);
        gymSpinner = findViewById(R.id.gymSpinner);
        roomText = findViewById(R.id.textView_room);
        ratingText = findViewById(R.id.tv_rating);

        trainingsList = findViewById(R.id.rv_trainings);
        trainingsList.setLayoutManager(new LinearLayoutManager(this));
        trainingsList.setNestedScrollingEnabled(false);
        trainingsAdapter = new TrainingListAdapter(TrainingEventActivity.this, trainings);

        addServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTraining(view);
            }
        });
        addCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseCustomer(view);
            }
        });

        trainingsList.setAdapter(trainingsAdapter);

        customersList = findViewById(R.id.rv_customers);
        customersList.setLayoutManager(new LinearLayoutManager(this));
        customersList.setNestedScrollingEnabled(false);
        customersAdapter = new CustomerAdapter(TrainingEventActivity.this, customers);

        customersList.setAdapter(customersAdapter);

        // The spinner adapter wraps the gym list loaded in onCreate; its positions index into
        // gyms, which chooseRoom and save rely on.
        gymSpinner.setAdapter(new GymSpinnerAdapter(this, gyms));

        onlineButton=findViewById(R.id.btnOnline);
    }

    /**
     * Called when the user switches gym: the chosen room and services belong to the previous gym,
     * so they are dropped. With a null tag, save sends no room. Needs a non-null event.
     */
    private void resetRoom() {
        room=null;
        roomText.setTag(null);
        roomText.setText(R.string.tap_to_select_room);
        event.services=null;
        trainingsAdapter.clear();
    }

    /**
     * Resolves gymId by priority: the event's gym uid, then the event's gymId, then the primary
     * gym. With no primary gym it opens GymsActivity and leaves gymId as it was; that result
     * reruns this method. For example, an event with only gymId "A" selects the spinner row whose
     * gym id equals "A".
     */
    private void selectGymAndLoadCustomers() {
        if (event != null && event.gym != null && !TextUtils.isEmpty(event.gym.uid)) {
            gymId = event.gym.uid;
        } else if (event != null && event.gymId != null) {
            gymId = event.gymId;
        } else if (gym == null) {
            // gymId is not set here, so the loop below searches for its current value, and on the
            // first run that is the empty string.
            startActivityForResult(new Intent(this, GymsActivity.class), gymRequestCode);
        } else {
            gymId = gym.getGymId();
        }

        // First matching gym wins; with no match the spinner keeps its current row.
        for (int i=0; i<gyms.size(); i++) {
            if (gyms.get(i).getGymId().equals(gymId)) {
                gymSpinner.setSelection(i);
                break;
            }
        }
        // The listener is attached only when the gym may change, so for a locked gym later spinner
        // events cannot alter gymId.
        if (gymEditable) gymSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // gymId always follows the spinner once the listener exists.
                gymId = ((Gym)gymSpinner.getSelectedItem()).getGymId();
                // Only later callbacks, which come from the user, clear the room and services.
                if (gymSpinnerReady) resetRoom();
                gymSpinnerReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The customer adapter is given the resolved gym id on every run, including reruns after
        // GymsActivity.
        if (customersAdapter != null) customersAdapter.setGymId(gymId);
    }

    /**
     * The search dialog receives the current gymId; each picked customer is appended to the
     * adapter, whose list save sends as event.customers.
     */
    public void chooseCustomer(View view) {
        if (!this.customersEditable) return;
        Bundle args = new Bundle(1);
        args.putString("gymId", gymId);
        CustomerSearchDialog customerSearchDialog = new CustomerSearchDialog();
        customerSearchDialog.setArguments(args);
        customerSearchDialog.setListener(new CustomerSearchDialog.CustomerSelectedListener() {
            @Override
            public void onCustomerSelected(Customer customer) {
                customersAdapter.addCustomer(customer);
            }
        });
        customerSearchDialog.show(getSupportFragmentManager(),"customers");
    }


    /**
     * Opens a date-and-time picker without years; the chosen moment becomes event.startDate, which
     * save requires.
     */
    public void chooseDate(View view) {
        if (!this.dateEditable) return;
        new DateTimePickerDialog.Builder(this)
                .compactMode()
                .locale(Locale.getDefault())
                .useLocaleFormat()
                .todayText(getString(R.string.today))
                .accentColor(ContextCompat.getColor(this, R.color.colorAccent))
                .primaryColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .textColor(ContextCompat.getColor(this, R.color.white))
                .displayListener(new DateTimePickerDialog.DisplayListener() {
                    @Override
                    public void onDisplayed(SingleDateAndTimePicker picker) {
                        // Defaults to the event's start, or to now with its minute set to 0, so at
                        // 14:37 the picker would open at 14:00.
                        picker.setDefaultDate(event != null && event.startDate != null ? event.startDate.toDate() : new DateTime().minute(0).toDate());
                    }
                }).displayDate(true)
                .displayYears(false)
                .title(getString(R.string.date_and_time))
                .listener(new DateTimePickerDialog.DateListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // Creates an event if none exists so the date is never lost.
                        if (event == null) event=new TrainingEvent();
                        event.startDate = new DateTime().fromDate(date);
                        dateText.setText(event.startDate.toString("EEE dd MMMM yyyy HH:mm"));
                        AppUtils.ignore("Date selected from single datetime: " + date.toString());
                    }

                }).display();
    }

    /**
     * Blocked only when a loaded event forbids rating changes; with no event the dialog opens, but
     * the listener returns without sending anything.
     */
    public void chooseRating(View view){
        if (event !=null && !event.canUpdateRating){
            AppUtils.showToast(getString(R.string.set_rating_unavailable));
            return;
        }
        RatingDialog ratingDialog = new RatingDialog();
        ratingDialog.setListener(new RatingListener() {
            @Override
            public void onRatingSelected(final String rating) {
                // Rating needs a saved event, identified by docId.
                if (event == null || TextUtils.isEmpty(event.docId)) return;
                int ratingInt;
                // A rating string that is not an integer is dropped silently after logging the
                // stack trace.
                try {
                    ratingInt = Integer.parseInt(rating);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                final ProgressDialog progressDialog = AppUtils.showProgressDialog(TrainingEventActivity.this, getString(R.string.saving_rating), getString(R.string.please_wait));

                requestQueue.add(new TrainerApi().setRating(event.docId, ratingInt, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // The server's result field decides the outcome: "Ok" saves,
                        // "PeriodIsClosed" gets its own message, any other value is unknown, and a
                        // missing field is a server response error.
                        if (response != null && response.has("result")) {
                            if (response.optString("result").equals("Ok")) {
                                ratingText.setText(rating);
                                // Raises ScheduleFragment's static reloadPending flag after a
                                // successful rating change.
                                ScheduleFragment.reloadPending = true;
                                AppUtils.showInfoDialog(TrainingEventActivity.this, getString(android.R.string.ok), getString(R.string.rating_saved));
                            } else if (response.optString("result").equals("PeriodIsClosed")) {
                                AppUtils.showErrorDialog(TrainingEventActivity.this, getString(R.string.period_is_closed));
                            } else {
                                AppUtils.showErrorDialog(TrainingEventActivity.this, getString(R.string.error_unknown));
                            }
                        } else {
                            AppUtils.showErrorDialog(TrainingEventActivity.this, getString(R.string.error_server_response));
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AppUtils.showVolleyError(TrainingEventActivity.this, error);
                    }
                }));
            }
        });
        ratingDialog.show(getSupportFragmentManager(), "Rating dialog");

    }

    /**
     * Requires a gym first; with none, the spinner shakes and the room chooser is not opened.
     */
    public void chooseRoom(View view) {
        if (!this.roomEditable) return;
        if (gymId==null || TextUtils.isEmpty(gymId)){
            AppUtils.showToast(getString(R.string.select_gym));
            Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake_horizontal);
            gymSpinner.startAnimation(animShake);
            return;
        }
        Intent intent=new Intent(getApplicationContext(), ChooseRoomActivity.class);
        Bundle bundle=new Bundle();
        // The room list is requested for the spinner's gym, or for gymId when the spinner is empty.
        bundle.putString("gymId", gymSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION ? gymId : gyms.get(gymSpinner.getSelectedItemPosition()).getGymId());
        intent.putExtras(bundle);
        // The chosen room comes back under roomRequestCode.
        startActivityForResult(intent, roomRequestCode);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * The service chooser receives gymId under the key "gym_id", unlike the room chooser's
     * "gymId".
     */
    public void chooseTraining(View view) {
        if (!this.servicesEditable) return;
        Intent intent=new Intent(getApplicationContext(), ChooseTrainingActivity.class);
        intent.putExtra("gym_id", gymId);
        startActivityForResult(intent, trainingRequestCode);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }


    /**
     * Results with other result codes are ignored for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == trainingRequestCode && resultCode == RESULT_OK) {
            // The chosen service arrives as JSON in "service" and is appended to the services
            // list.
            Training selected = new Gson().fromJson(data.getStringExtra("service"), Training.class);
            trainingsAdapter.addTraining(selected);
        }
        if (requestCode == roomRequestCode && resultCode == RESULT_OK) {
            // The chooser returns its whole room list as JSON plus an index, "roomPos", defaulting
            // to 0; a roomPos of 2 picks the third room.
            List <Room> rooms = new Gson().fromJson(data.getStringExtra("rooms"), new TypeToken<ArrayList<Room>>() {}.getType());
            room = rooms.get(data.getIntExtra("roomPos", 0));
            roomText.setText(room.name);
            // The tag is what save reads, so it must hold the room object.
            roomText.setTag(room);
        }

        if (requestCode == gymRequestCode && resultCode == RESULT_OK) {
            // After GymsActivity the primary gym is read again, then gym selection is rerun.
            // The gym list it stored is read again too, for the spinner.
            gym = AppUtils.getPrimaryGym();
            gyms = Gym.Companion.loadList(this);
            gymSpinner.setAdapter(new GymSpinnerAdapter(this, gyms));
            selectGymAndLoadCustomers();
        }

    }

    /**
     * With no saved state the launch extras are used instead; a bundle without "event" means a new
     * event, otherwise the event is loaded from the server.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Analytics tracking runs before super.onCreate.
        Analytics.trackActivity(App.getInstance(), this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__event);
        requestQueue = RequestManager.newRequestQueue(this);

        // The gym list and primary gym must be loaded before initViews builds the spinner over
        // gyms.
        gyms = Gym.Companion.loadList(this);
        gym = Gym.Companion.loadGym(this);

        // When recreated, the saved bundle holds the launch extras copied by onSaveInstanceState,
        // so the same branch below is taken again.
        if (savedInstanceState == null) savedInstanceState = getIntent().getExtras();
        initViews();

        if (savedInstanceState == null || !savedInstanceState.containsKey("event")) {
            getSupportActionBar().setTitle(R.string.title_activity_event);
            // The event must exist before selectGymAndLoadCustomers, because a later gym change
            // calls resetRoom, which writes event.services.
            event = new TrainingEvent();
            selectGymAndLoadCustomers();
            customersAdapter.setRemovable(true);
            trainingsAdapter.setEditable(true);
            // An optional "newEventDate" in milliseconds prefills the start date.
            if (savedInstanceState != null && savedInstanceState.containsKey("newEventDate")) {
                final long time = savedInstanceState.getLong("newEventDate");
                event.startDate = new DateTime(time);
                dateText.setText(event.startDate.toString("EEE dd MMMM yyyy HH:mm"));
            }
        } else {
            // The "event" extra is a schedule item; only its start date, docId and type are used,
            // and the full event comes from the server.
            ScheduleItem scheduleItem = AppUtils.createGson().fromJson(savedInstanceState.getString("event"), ScheduleItem.class);
            if (scheduleItem != null) {
                if (scheduleItem.startDate != null) {
                    getSupportActionBar().setTitle(scheduleItem.startDate.toString("dd.MM.yy HH:mm"));
                } else {
                    getSupportActionBar().setTitle(R.string.title_activity_event);
                }
                final ProgressDialog progressDialog = AppUtils.showProgressDialog(TrainingEventActivity.this, getString(R.string.please_wait), getString(R.string.loading_event));
                requestQueue.add(new TrainerApi().getEvent(scheduleItem.docId, scheduleItem.type, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();

                        if (response!=null) {
                            Log.e("TrainingEventAct", "Training: " + response.toString());
                            // The response replaces the event, dropping anything set on the
                            // previous object.
                            event=AppUtils.createGson().fromJson(response.toString(), TrainingEvent.class);

                            if (event!=null){
                                // Permissions are applied before selectGymAndLoadCustomers so that
                                // gymEditable decides whether the spinner listener is attached.
                                gymEditable=event.canUpdateGym;
                                dateEditable=event.canUpdateDate;
                                if (!dateEditable)
                                    dateText.setCompoundDrawables(null,null,null,null);
                                roomEditable=event.canUpdateRoom;
                                if (!roomEditable)
                                    roomText.setCompoundDrawables(null,null,null,null);
                                customersEditable=event.canUpdateCustomer;
                                customersAdapter.setRemovable(customersEditable);
                                addCustomerButton.setVisibility(customersEditable ? View.VISIBLE : View.GONE);
                                servicesEditable=event.canUpdateService;
                                trainingsAdapter.setEditable(servicesEditable);
                                addServiceButton.setVisibility(servicesEditable ? View.VISIBLE : View.GONE);

                                selectGymAndLoadCustomers();
                                if (event.startDate!=null)
                                    dateText.setText(event.startDate.toString("EEE dd MMMM yyyy HH:mm"));
                                if (event.services!=null)
                                    trainingsAdapter.addTrainings(event.services);
                                if (event.customers!=null)
                                    customersAdapter.addCustomers(event.customers);
                                if (event.room!=null) {
                                    room=event.room;
                                    // An empty room name shows a fixed placeholder text instead.
                                    roomText.setText(TextUtils.isEmpty(event.room.name)?"Не указано":event.room.name);
                                    roomText.setTag(event.room);
                                }
                                // The rating card appears only for events of type "GroupService".
                                if (event.type!=null && event.type.equals("GroupService")) {
                                    findViewById(R.id.cv_rating).setVisibility(View.VISIBLE);
                                    ratingText.setText(String.valueOf(event.rating));
                                }
                                if (!gymEditable){
                                    gymSpinner.setEnabled(false);
                                    gymSpinner.setBackground(null);
                                }
                                // An existing event without any editable part cannot be saved
                                if ((menu!=null) && (event!=null) && (event.docId!=null)
                                        && !event.canUpdateGym
                                        && !event.canUpdateCustomer
                                        && !event.canUpdateDate
                                        && !event.canUpdateRoom
                                        && !event.canUpdateService)
                                    menu.findItem(R.id.actionbar_myGyms_ok).setVisible(false);
                                // The online button opens the event's link in whatever app handles
                                // ACTION_VIEW for that URI.
                                if ((event!=null) && (event.urlZoom!=null) && !event.urlZoom.isEmpty()){
                                    onlineButton.setVisibility(View.VISIBLE);
                                    onlineButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.urlZoom));
                                            startActivity(browserIntent);
                                        }
                                    });
                                } else
                                    onlineButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        AppUtils.showVolleyError(TrainingEventActivity.this, error);
                    }
                }));
            }
        }
    }

    /**
     * Hides save for an existing event with no editable part; this covers the case where the event
     * loaded before the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu=menu;
        getMenuInflater().inflate(R.menu.actionbar__my_gyms, menu);
        if ((event!=null) && (event.docId!=null)
                && !event.canUpdateGym
                && !event.canUpdateCustomer
                && !event.canUpdateDate
                && !event.canUpdateRoom
                && !event.canUpdateService)
            menu.findItem(R.id.actionbar_myGyms_ok).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // cancelAll(this) cancels queued requests tagged with this activity; the queue is then
        // stopped and released.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Save flow: check event and date, lock the menu item, merge the edited views into the event,
     * then post it.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.actionbar_myGyms_ok) {
            if (event == null) {
                Toast.makeText(this, "Some internal error happened...", Toast.LENGTH_SHORT).show();
                return true;
            }

            if (event.startDate == null) {
                Toast.makeText(this, R.string.specify_date_and_time, Toast.LENGTH_SHORT).show();
                return true;
            }
            // The item is disabled to stop a second tap while the request runs; both response
            // callbacks re-enable it.
            item.setEnabled(false);
            // The callbacks use this captured reference, the same object the field points to at
            // tap time.
            final TrainingEvent event = this.event;
            final String docId=event.docId;
            if (docId!=null && !event.canUpdateGym && !event.canUpdateCustomer && !event.canUpdateDate && !event.canUpdateRoom && !event.canUpdateService) {
                Toast.makeText(this, R.string.editing_unavailable, Toast.LENGTH_SHORT).show();
                return true;
            }
            // The progress title shows adding for a new event (no docId) and applying changes for
            // an existing one.
            final ProgressDialog progressDialog = ProgressDialog.show(this,
                    getString(docId==null ? R.string.adding_record : R.string.applying_changes),
                    getString(R.string.executing_request), true, true);

            // Null when no room was chosen or the gym changed since.
            final Room room=(Room)roomText.getTag();
            event.customers=customersAdapter.getCustomers();
            event.services=trainingsAdapter.getTrainings();
            event.room=room;
            // The end time is the start plus the services' total duration in minutes: with a total
            // of 75, a 10:00 start ends at 11:15.
            event.endDate = event.startDate.addMinute(trainingsAdapter.getTotalDuration());
            // The gym is taken from the spinner position, not from gymId.
            // An empty spinner has no position; then gymId is sent.
            event.gymId = gymSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION ? gymId : gyms.get(gymSpinner.getSelectedItemPosition()).getGymId();

            requestQueue.add(new TrainerApi().addOrChangeBooking(event, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is dismissed only while the activity is alive and the dialog is
                    // showing.
                    if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (response!=null && response.has("result")){
                        if (response.optString("result").equals("Ok")){
                            // docId is checked before it is overwritten below, so a new event
                            // shows "added" and an existing one "updated".
                            Toast.makeText(getApplicationContext(), getString(event.docId == null ? R.string.record_added : R.string.record_updated), Toast.LENGTH_SHORT).show();
                            Intent returnIntent = new Intent();
                            if (response.has("docId"))
                                event.docId = response.optString("docId");
                            // The caller receives the saved event as JSON under "event", with the
                            // server's docId when one was returned.
                            returnIntent.putExtra("event", AppUtils.createGson().toJson(event));
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            // The server's description is shown in an alert built on the app's
                            // current activity.
                            AlertDialog.Builder builder = new AlertDialog.Builder(App.getInstance().getCurrentActivity());
                            builder.setTitle(R.string.record_adding_error)
                                    .setMessage(response.optString("description"))
                                    .setCancelable(true)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    } else {
                        // A response without a result field is treated as a data error.
                        AppUtils.showErrorDialog(TrainingEventActivity.this, getString(R.string.data_error));
                    }
                    item.setEnabled(true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    AppUtils.showVolleyError(TrainingEventActivity.this, error);
                    item.setEnabled(true);
                }
            }));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Copies the launch extras into the saved state so onCreate takes the same new or load path on
     * recreation; edits made on screen are not saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (getIntent() != null && getIntent().getExtras() != null)
            outState.putAll(getIntent().getExtras());
        super.onSaveInstanceState(outState);
    }

}
