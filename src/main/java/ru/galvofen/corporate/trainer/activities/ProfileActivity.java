/*
 * Shows the signed-in trainer's profile along with a set of settings cards. onCreate binds the
 * profile views and fills them from a cached customer JSON file, or fetches and caches that file
 * first. It then binds the cards and attaches their listeners, and onResume refreshes the gym
 * label. The client-count field clamps its value and writes it to the static Constants.limit and
 * to the shared preferences. Logging out sends a sign-out request and, whatever the answer, clears
 * the app cache and reopens sign-in.
 */
package ru.galvofen.corporate.trainer.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import api.AppUtils;
import api.Constants;
import api.FileUtils;
import api.TrainerApi;

import api2.ApiEndpoint;
import api2.ApiRequest;

import navigation.ActivityTransition;
import navigation.HostActivityBuilder;
import navigation.NavigationScreen;

import org.json.JSONObject;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Customer;
import ru.galvofen.corporate.trainer.core.model.entities.Gym;
import ru.galvofen.corporate.trainer.core.model.entities.Token;

import utils.datetime.DateTime;

public class ProfileActivity extends BaseTrainerActivity {

    TextView
            firstNameView,
            lastNameView,
            loginView,
            birthdayView,
            phoneView,
            emailView;
    ProgressBar progressBar;
    LinearLayout contentLayout;

    CardView gymsCard;
    CardView trainingsCard;
    CardView roomsCard;
    CardView feedbackCard;

    TextView gymsInfoView;
    EditText clientCountInput;
    Button logoutButton;

    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * Holds the last accepted client-count entry. It starts from the static Constants.limit and
     * only the text watcher changes it, clamping it to 1..30.
     */
    int clientListSize = Constants.limit;

    /**
     * Falls back to the select-gym prompt when no gym is stored or its name is empty, so the label
     * is never blank.
     */
    private String loadGymName() {

        Gym gym = Gym.Companion.loadGym(this);

        String name = "";
        if (gym != null && !gym.getName().isEmpty()) {
            name = gym.getName();
        }

        return TextUtils.isEmpty(name) ? getString(R.string.tap_to_select_gym) : name;
    }

    /**
     * Clears the app cache, starts sign-in with withFreshTask, then finishes this screen.
     */
    private void signOut() {
        AppUtils.clearCache();
        new HostActivityBuilder(ProfileActivity.this, NavigationScreen.SignIn, null, ActivityTransition.EnterFromLeftExitToRight)
                .withFreshTask()
                .start();
        finish();
    }

    /**
     * Binds only the profile views, hides the content and then loads the customer. loadCustomer
     * can fill these views at once from the cache, so they must be bound before it runs. The cards
     * are bound later in bindCards.
     */
    private void bindViews(){
        progressBar = findViewById(R.id.progress_bar);
        firstNameView = findViewById(R.id.tv_firstName);
        lastNameView = findViewById(R.id.tv_lastName);
        loginView = findViewById(R.id.tv_login);
        birthdayView = findViewById(R.id.tv_birthdayDate);
        phoneView = findViewById(R.id.tv_phone);
        emailView = findViewById(R.id.tv_email);
        contentLayout = findViewById(R.id.layout);

        setContentVisibility(View.GONE);
        loadCustomer();
    }

    private void setListeners() {
        gymsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, GymsActivity.class));
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
        trainingsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, TrainingsForWorkActivity.class));
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
        roomsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, RoomsSelectActivity.class);
                startActivity(intent);
            }
        });
        feedbackCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                final String subject = getString(R.string.feedback_subject);
                final String email = getString(R.string.feedback_email);
                i.setData(Uri.parse("mailto:" + email));
                i.putExtra(Intent.EXTRA_SUBJECT, subject);

                startActivity(Intent.createChooser(i, getString(R.string.send_email)));
            }
        });

        // The initial value is written before the watcher is attached, so it does not trigger a
        // save to preferences.
        clientCountInput.setText(String.valueOf(Constants.limit));
        clientCountInput.setSelection(clientCountInput.length());
        clientCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                // Empty or non-numeric text, such as a cleared field, throws
                // NumberFormatException. That leaves clientListSize, Constants.limit and the
                // stored value unchanged.
                try {
                    clientListSize = Integer.parseInt(clientCountInput.getText().toString().trim());
                    // keep the list size between 1 and 30
                    if (clientListSize >= 1) {
                        if (clientListSize > 30) {
                            clientListSize = 30;
                        }
                    } else {
                        clientListSize = 1;
                    }

                    // The clamped value becomes the shared limit: typing 45 sets it to 30, and
                    // typing 0 or -3 sets it to 1.
                    Constants.limit = clientListSize;
                    // The watcher is detached while the field is rewritten, since setText would
                    // otherwise call onTextChanged again and re-enter this handler.
                    clientCountInput.removeTextChangedListener(this);
                    clientCountInput.setText("" + clientListSize);

                    // Persists the value under customer_list_size in the preferences obtained in
                    // onCreate.
                    prefs.edit().putInt("customer_list_size", clientListSize).apply();

                    clientCountInput.addTextChangedListener(this);
                    // The watcher is re-attached after the rewrite, and the cursor is then moved
                    // to the end of the clamped text.
                    clientCountInput.setSelection(clientCountInput.length());

                } catch (NumberFormatException ne) {
                    ne.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        clientCountInput.clearFocus();
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign-out result is ignored. signOut() runs once the request is answered either
                // way, since it clears the token the request's auth-key header is read from.
                requestQueue.add(new ApiRequest<>(ApiEndpoint.SignOut, Token.class, null, new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token response) {
                        signOut();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        signOut();
                    }
                }));

            }
        });
    }

    /**
     * Must run before setListeners, which attaches to these views, and before onResume writes to
     * gymsInfoView.
     */
    private void bindCards() {
        gymsCard = findViewById(R.id.cv_gyms);
        trainingsCard = findViewById(R.id.cv_trainings);
        roomsCard = findViewById(R.id.cv_rooms);
        feedbackCard = findViewById(R.id.cv_feedback);
        gymsInfoView = findViewById(R.id.tv_gyms_info);
        clientCountInput = findViewById(R.id.et_client_list_count);
        logoutButton = findViewById(R.id.btn_logout);
    }

    /**
     * When the customer_data_file cache exists, reads the profile from it with no network call.
     * Otherwise shows a progress dialog and requests the profile. If the cached JSON parses to
     * null, the content stays hidden.
     */
    private void loadCustomer() {

        if (FileUtils.fileExists("customer_data_file")) {
            String responseString = FileUtils.readFile("customer_data_file");
            Customer customer = AppUtils.createGson().fromJson(responseString, Customer.class);
            if (customer != null) {
                showCustomer(customer);
            }
        } else {
            progressDialog = AppUtils.showProgressDialog(this, getString(R.string.please_wait), getString(R.string.loading_profile));
            final TrainerApi api = new TrainerApi();
            requestQueue.add(api.getUserProfile(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (response != null) {
                        // The raw response is cached before parsing, so later openings of this
                        // screen take the cache branch.
                        FileUtils.writeFile("customer_data_file", response.toString());
                        Customer customer = AppUtils.createGson().fromJson(response.toString(), Customer.class);
                        if (customer != null) {
                            showCustomer(customer);
                        } else {
                            AppUtils.showToast(getString(R.string.error_profile_loading));
                        }
                    } else {
                        AppUtils.showToast(getString(R.string.error_profile_loading));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The dialog is dismissed on both outcomes; on error, showVolleyError then
                    // reports the failure.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    AppUtils.showVolleyError(ProfileActivity.this, error);
                }
            }));
        }
    }

    private void setContentVisibility(int status) {
        contentLayout.setVisibility(status);
    }

    /**
     * Fills each field, using the no_info text for empty values, and greys out an empty email.
     * Only after that is the content shown and the progress bar hidden.
     */
    private void showCustomer(Customer customer) {
        if (customer != null) {
            firstNameView.setText(!TextUtils.isEmpty(customer.firstName) ? customer.firstName : getString(R.string.no_info));
            lastNameView.setText(!TextUtils.isEmpty(customer.lastName) ? customer.lastName : getString(R.string.no_info));

            if (customer.birthdayDate != null) {
                // The birthday is formatted as day-month-year, so dd-MM-yyyy turns the fifth of
                // March 1990 into 05-03-1990.
                DateTime birthday = new DateTime(customer.birthdayDate);
                birthdayView.setText(birthday.toString("dd-MM-yyyy"));
            } else {
                birthdayView.setText(getString(R.string.no_info));
            }
            phoneView.setText(!TextUtils.isEmpty(customer.phoneNumber) ? customer.phoneNumber : getString(R.string.no_info));
            loginView.setText(!TextUtils.isEmpty(customer.login) ? customer.login : getString(R.string.no_info));
            if (!TextUtils.isEmpty(customer.email)) {
                emailView.setText(customer.email);
            } else {
                emailView.setText(getString(R.string.no_info));
                emailView.setTextColor(ContextCompat.getColor(this, R.color.text_light));
            }
            setContentVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * prefs is assigned before setListeners because the client-count watcher writes to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment__profile);
        prefs = App.instance.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE);

        bindViews();
        bindCards();
        setListeners();
    }

    /**
     * Runs after onCreate and on every return to this screen, so the gym label is reloaded from
     * loadGym each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        gymsInfoView.setText(loadGymName());
    }

    @Override
    public void onDestroy() {
        // A profile dialog still showing goes with the screen.
        if (progressDialog != null) progressDialog.dismiss();
        // Cancels requests tagged with this activity, then stops and releases the queue.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
