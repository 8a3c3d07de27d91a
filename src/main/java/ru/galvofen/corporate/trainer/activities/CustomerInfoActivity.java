/*
 * Shows one customer's profile to a trainer. The customer id and gym id come from saved state or
 * the launch extras, and the summary and photo requests then go out together on the shared request
 * queue. The summary response fills the name, type, birthday with the computed age, the contacts,
 * the balance figures and the clipcard list, and only then shows the info layout; the photo
 * response fills the image or a placeholder. customerUid must be set before bindViews, because the
 * loads that method starts use it.
 */
package ru.galvofen.corporate.trainer.activities;

import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import api.Analytics;
import api.AppUtils;
import api.FileUtils;
import api.TrainerApi;

import app.trainer.adapters.ClipcardAdapter;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Customer;
import ru.galvofen.corporate.trainer.core.model.entities.CustomerSummary;
import ru.galvofen.corporate.trainer.screens.customer.objectives.CustomerObjectivesActivity;

import utils.datetime.DateTime;

/**
 * An activity displaying customer name and photo, etc
 */
public class CustomerInfoActivity extends BaseTrainerActivity {

    /**
     * These views are filled by showCustomer and showSummary and are all bound once in bindViews.
     */
    TextView cidView;
    TextView firstNameView;
    TextView secondNameView;
    TextView lastNameView;
    TextView emailView;
    TextView birthdayView;
    TextView ageView;
    TextView phoneView;
    TextView balanceView;
    TextView debtView;
    TextView bonusesView;
    TextView autopaymentView;
    TextView customerTypeView;

    LinearLayout customerInfoLayout;

    TextView emptyPhotoView;
    ImageView imageView;

    RecyclerView clipcardsView;
    ProgressBar progressBar;
    ProgressBar photoProgressBar;

    /**
     * Required customer id read from the extras; onCreate finishes the activity when it is empty.
     */
    String customerUid;
    /**
     * Optional gym id sent with the summary request; it is null when the extras lack it.
     */
    String gymId;

    /**
     * Set from the summary response; the click handlers created in showCustomer read it at tap
     * time.
     */
    Customer customer;

    LinearLayout gameCategoryLayout;
    LinearLayout clipcardsLayout;
    CardView approveCard;
    CardView objectivesCard;
    Button approveButton;
    Spinner gamesSpinner;
    RelativeLayout debtsLayout;
    Spinner gameCategorySpinner;

    /**
     * Returns whole years between the given date and today, with a one-based month shifted to
     * Calendar's zero-based month. The year difference drops by one when this year's birthday has
     * not come yet: a difference of 30, with today on day 10 and the birthday on day 15 of the
     * same month, gives 29. On the birthday itself the full difference is kept.
     */
    private int calculateAge(int years, int month, int day) {

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.set(years, month - 1, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // && binds tighter than ||, so this means an earlier month, or the same month with an
        // earlier day.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }

        return age;
    }


    /**
     * Binds every view, hides the content until data arrives and starts both network loads, so it
     * must run after setContentView and after customerUid is read.
     */
    private void bindViews() {
        cidView = findViewById(R.id.tv_cid);
        progressBar = findViewById(R.id.progressBar);
        firstNameView = findViewById(R.id.tv_firstName);
        secondNameView = findViewById(R.id.tv_secondName);
        lastNameView = findViewById(R.id.tv_lastName);
        birthdayView = findViewById(R.id.tv_birthdayDate);
        ageView = findViewById(R.id.tv_age);
        phoneView = findViewById(R.id.tv_phone);
        emailView = findViewById(R.id.tv_email);
        balanceView = findViewById(R.id.tv_balance);
        debtView = findViewById(R.id.tv_debt);
        bonusesView = findViewById(R.id.tv_bonuses);
        autopaymentView = findViewById(R.id.tv_autopayment);
        emptyPhotoView = findViewById(R.id.tv_empty_photo);
        customerInfoLayout = findViewById(R.id.layout_customerInfo);

        clipcardsView = findViewById(R.id.rv_clipcards);
        clipcardsView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the clipcard list scrolls with its parent rather than on its
        // own.
        clipcardsView.setNestedScrollingEnabled(false);

        clipcardsLayout = findViewById(R.id.ll_clipcards);
        gameCategoryLayout = findViewById(R.id.ll_game_category);
        debtsLayout = findViewById(R.id.ll_debts);

        gamesSpinner = findViewById(R.id.sp_games);
        gameCategorySpinner = findViewById(R.id.sp_game_category);
        approveCard = findViewById(R.id.cv_game_approve);
        objectivesCard = findViewById(R.id.cv_customer_objectives);

        approveButton = findViewById(R.id.btn_approve);

        imageView =  findViewById(R.id.img_customer);
        photoProgressBar = findViewById(R.id.pb_image);
        customerTypeView = findViewById(R.id.tv_customer_type);

        // The content stays hidden until showSummary receives a balance.
        setContentVisibility(View.GONE);

        loadCustomer();
        loadPhoto();
        approveCard.setVisibility(View.GONE);

        objectivesCard.setOnClickListener(this::openObjectives);
    }

    /**
     * Opens the objectives screen for the same customer, passing its id under the "customerId"
     * key.
     */
    private void openObjectives(View v) {
        Intent intent = new Intent(this, CustomerObjectivesActivity.class);
        intent.putExtra("customerId", customerUid);
        startActivity(intent);
    }

    /**
     * Requests the photo as JSON carrying a base64 string under "data" and decodes it into the
     * image view. A null response or an error shows the placeholder text instead.
     */
    private void loadPhoto() {
        photoProgressBar.setVisibility(View.VISIBLE);
        TrainerApi trainerApi = new TrainerApi();
        requestQueue.add(trainerApi.getCustomerPhoto(customerUid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                photoProgressBar.setVisibility(View.GONE);
                if (response != null) {
                    String encodedImage = response.optString("data");
                    imageView.setImageBitmap(AppUtils.decodeBase64Bitmap(encodedImage));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CustomerInfoActivity.this, ImageDialogActivity.class);
                            // The encoded image is handed over through a file, not the intent;
                            // ImageDialogActivity reads back the same "cached_image" name, so both
                            // names must match.
                            FileUtils.writeFile("cached_image", encodedImage);
                            // The image view is the shared element, and "transition" is the name
                            // the scene transition pairs on.
                            ActivityOptions options = ActivityOptions
                                    .makeSceneTransitionAnimation(CustomerInfoActivity.this, imageView, "transition");
                            startActivity(intent, options.toBundle());
                        }
                    });
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    emptyPhotoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                photoProgressBar.setVisibility(View.GONE);
                emptyPhotoView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                AppUtils.showToast(getString(R.string.error_photo_download));
            }
        }));
    }

    /**
     * Shows the spinner and hides the content and clipcards, then requests the summary. An empty
     * customerUid only shows a toast and sends nothing. The response is turned back into a string
     * for CustomerSummary to parse, then passed to showSummary.
     */
    private void loadCustomer() {

        progressBar.setVisibility(View.VISIBLE);
        setContentVisibility(View.GONE);

        clipcardsLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(customerUid)) {
            AppUtils.showToast(getString(R.string.error_loading_customer_info));
            return;
        }

        requestQueue.add(new TrainerApi().getCustomerSummary(customerUid, gymId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CustomerSummary summary = CustomerSummary.deserializeFromJson(response.toString());

                showSummary(summary);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the spinner is hidden, and the content stays hidden.
                AppUtils.showVolleyError(CustomerInfoActivity.this, error);
                progressBar.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Puts the address into a one-element array, as EXTRA_EMAIL expects, and the message/rfc822
     * type narrows the chooser to mail apps. ActivityNotFoundException means no app can take the
     * intent.
     */
    private void sendEmail(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });

        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
        } catch (android.content.ActivityNotFoundException e) {
            AppUtils.showToast(getString(R.string.error_no_email_clients));
        }
    }

    private void setContentVisibility(int visibility) {
        customerInfoLayout.setVisibility(visibility);
    }

    /**
     * Fills the profile views from customer and returns at once if the summary had none. Empty
     * text fields show the no_info string, except the middle name, whose row is hidden instead.
     */
    private void showCustomer() {
        if (customer == null) {
            return;
        }

        cidView.setText(customer.cid);
        // A tap copies the id to the clipboard as plain text labelled with the id string; nothing
        // happens if the clipboard service is unavailable.
        cidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.id), customer.cid);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    AppUtils.showToast("Код клиента сохранен в буфер обмена");
                }
            }
        });

        if (!TextUtils.isEmpty(customer.firstName)) {
            firstNameView.setText(customer.firstName);
        } else {
            firstNameView.setText(getString(R.string.no_info));
        }

        if (!TextUtils.isEmpty(customer.customerType)) {
            // Only "employee" has its own label; any other non-empty type shows the customer
            // label.
            switch (customer.customerType) {
                case "employee":
                    customerTypeView.setText(getString(R.string.employee));
                    break;

                default:
                    customerTypeView.setText(getString(R.string.customer));
                    break;
            }
        } else {
            customerTypeView.setText(R.string.id);
        }

        if (!TextUtils.isEmpty(customer.secondName)) {
            secondNameView.setText(customer.secondName);
            secondNameView.setVisibility(View.VISIBLE);
        } else {
            secondNameView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(customer.lastName)) {
            lastNameView.setText(customer.lastName);
        } else {
            lastNameView.setText(getString(R.string.no_info));
        }

        if (customer.birthdayDate != null) {
            DateTime birthday = new DateTime(customer.birthdayDate);
            int customerAge = calculateAge(birthday.year(), birthday.month(), birthday.day());
            try {
                // getQuantityString picks the plural form for the age and formats the number in;
                // if that throws, a plain text with the number is shown.
                ageView.setText(getResources().getQuantityString(R.plurals.age, customerAge, customerAge));
            } catch(Exception e) {
                e.printStackTrace();
                ageView.setText("Возраст: " + customerAge);
            }
            // The birthday is shown as the day, the full month name and a four-digit year.
            birthdayView.setText(birthday.toString("dd MMMM yyyy"));
        } else {
            birthdayView.setText(getString(R.string.no_info));
        }

        if (!TextUtils.isEmpty(customer.phoneNumber)) {
            phoneView.setText(customer.phoneNumber);
            // A tap asks for confirmation first. Confirming opens the dialer only if the device
            // reports telephony and does nothing otherwise. ACTION_DIAL only fills the number in;
            // it does not place the call.
            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Call
                    AppUtils.showDialog(CustomerInfoActivity.this, getString(R.string.call_phone_title), String.format(CustomerInfoActivity.this.getString(R.string.call_phone_message), customer.phoneNumber),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customer.phoneNumber));
                                startActivity(phoneIntent);
                            }
                        }
                    });
                }
            });
        } else {
            phoneView.setText(getString(R.string.no_info));
        }
        if (!TextUtils.isEmpty(customer.email)) {
            emailView.setText(customer.email);
            emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Email
                    sendEmail(customer.email);
                }
            });
        } else {
            emailView.setText(getString(R.string.no_info));
        }
    }

    /**
     * Hides the spinner and applies a parsed summary; a null summary only shows an error toast.
     * The content appears only when balance is present, so without a balance the profile views are
     * filled but stay hidden.
     */
    private void showSummary(CustomerSummary summary) {

        progressBar.setVisibility(View.GONE);

        if (summary == null) {
            AppUtils.showToast(getString(R.string.error_no_client_info));
            return;
        }

         customer = summary.customer;

        showCustomer();

        if (summary.balance != null) {
            // Debts are grouped by French number rules before they go into the price string.
            // Deposit and bonuses go straight into the float format.
            String debts = String.format(App.instance.getString(R.string.price_amount_string),
                    NumberFormat.getNumberInstance(Locale.FRANCE).format(summary.balance.debts));
            debtView.setText(debts);
            String balance = String.format(getString(R.string.price_amount_float), summary.balance.deposit);

            balanceView.setText(balance);

            String bonuses = String.format(getString(R.string.price_amount_float), summary.balance.bonuses);
            bonusesView.setText(bonuses);

            // The clipcard section shows only for a non-empty list, and each summary gets a new
            // adapter.
            if (summary.availableServices != null && summary.availableServices.size() > 0) {
                ClipcardAdapter clipcardAdapter = new ClipcardAdapter(this, summary.availableServices);
                clipcardsView.setAdapter(clipcardAdapter);
                clipcardsLayout.setVisibility(View.VISIBLE);
            } else {
                clipcardsLayout.setVisibility(View.GONE);
            }
            autopaymentView.setText(getString(summary.autoPaymentsAllowed ? R.string.autopayment_enabled : R.string.autopayment_disabled));

            setContentVisibility(View.VISIBLE);
        } else {
            AppUtils.showToast(getString(R.string.error_no_client_balance));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Analytics.trackActivity(App.getInstance(), this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__customer_info);

        // A fresh start has no saved state, so the launch extras take its place and are read with
        // the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        // Nothing can load without a customer id, so the activity closes right away.
        if ((savedInstanceState == null) || (TextUtils.isEmpty(savedInstanceState.getString("customerUid")))) {
            AppUtils.showToast(getString(R.string.error_loading_customer_info));
            finish();
            return;
        }

        customerUid = savedInstanceState.getString("customerUid");
        gymId = savedInstanceState.getString("gymId");

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.nav_customer_details);
        }

        bindViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending operations
        if (requestQueue != null) {
            // Cancels the requests tagged with the app instance, stops the queue and clears the
            // field.
            requestQueue.cancelAll(App.instance);
            requestQueue.stop();
            requestQueue = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        // Copies the launch extras into the saved state, so a recreated activity finds customerUid
        // and gymId in savedInstanceState.
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            outState.putAll(getIntent().getExtras());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Called when the window has lost or gained focus
     * @param hasFocus a boolean
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }
}
