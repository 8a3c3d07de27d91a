/*
 * Collects a support request and sends it. When a token key is stored, onCreate reads the cached
 * customer JSON, pre-fills name, email and phone, and keeps the customer id. The send menu action
 * validates the form, shows a progress dialog and posts the fields through SupportApi with a fixed
 * subject. A response containing requestToken shows a confirmation that closes the screen; any
 * other response or a network error shows an error.
 */
package ru.galvofen.corporate.trainer.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;

import api.AppUtils;
import api.FileUtils;
import api.SupportApi;

import org.json.JSONObject;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Customer;

public class SupportActivity extends BaseTrainerActivity {

    TextInputEditText
            firstNameInput,
            lastNameInput,
            phoneInput,
            emailInput,
            messageInput;

    /**
     * Parsed from customer_data_file in onCreate; stays null when no token key or no cached file
     * is present.
     */
    Customer customer;
    /**
     * Sent with the request; stays empty unless a cached customer supplies cid.
     */
    String customerId = "";

    /**
     * Returns true only when first name, last name, phone and message are non-blank and the email
     * passes validateEmail. The && chain short-circuits, so validateEmail runs, with its own
     * toast, only when both names are filled. On failure, the first empty field in the order first
     * name, last name, phone, message gets a toast, a shake and focus.
     */
    private boolean validateForm(){

        if (!TextUtils.isEmpty(firstNameInput.getText().toString().trim())
                && !TextUtils.isEmpty(lastNameInput.getText().toString().trim())
                && validateEmail(emailInput)
                && !TextUtils.isEmpty(phoneInput.getText().toString().trim())
                && !TextUtils.isEmpty(messageInput.getText().toString().trim())) {
            return true;
        }

        EditText viewToFocus;

        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            Toast.makeText(App.instance, R.string.enter_first_name, Toast.LENGTH_LONG).show();
            firstNameInput.startAnimation(AnimationUtils.loadAnimation(App.instance, R.anim.shake_horizontal));
            viewToFocus = firstNameInput;
        } else if(TextUtils.isEmpty(lastNameInput.getText().toString().trim())){
            Toast.makeText(App.instance, R.string.enter_last_name, Toast.LENGTH_LONG).show();
            lastNameInput.startAnimation(AnimationUtils.loadAnimation(App.instance, R.anim.shake_horizontal));
            viewToFocus = lastNameInput;
        } else if(TextUtils.isEmpty(phoneInput.getText().toString().trim())){
            Toast.makeText(App.instance, R.string.enter_phone, Toast.LENGTH_LONG).show();
            phoneInput.startAnimation(AnimationUtils.loadAnimation(App.instance, R.anim.shake_horizontal));
            viewToFocus = phoneInput;
        } else {
            // only the e-mail was invalid; validateEmail already reported it
            if (!TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                return false;
            }
            Toast.makeText(App.instance, R.string.message_empty, Toast.LENGTH_LONG).show();
            messageInput.startAnimation(AnimationUtils.loadAnimation(App.instance, R.anim.shake_horizontal));
            viewToFocus = messageInput;
        }

        viewToFocus.requestFocus();
        return false;
    }

    private void bindViews(){
        firstNameInput = findViewById(R.id.et_first_name);
        lastNameInput = findViewById(R.id.et_last_name);
        phoneInput = findViewById(R.id.et_phone);
        emailInput = findViewById(R.id.et_email);
        messageInput = findViewById(R.id.et_message);
    }

    /**
     * Blank text and text not matching Patterns.EMAIL_ADDRESS each get their own toast; either
     * failure moves focus to the email field.
     */
    private boolean validateEmail(EditText emailInput){
        boolean isValid = true;
        String email = emailInput.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(App.instance, R.string.enter_email, Toast.LENGTH_LONG).show();
            isValid = false;
        } else if(!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()){
            Toast.makeText(App.instance, R.string.invalid_email, Toast.LENGTH_LONG).show();
            isValid = false;
        }
        if(!isValid){
            SupportActivity.this.emailInput.requestFocus();
        }
        return isValid;
    }

    private void submitRequest(){

        // Any failure has already been reported by a toast, so nothing is sent.
        if(!validateForm()) { return; }

        final ProgressDialog dialog = AppUtils.showProgressDialog(this, getString(R.string.please_wait), getString(R.string.request_sending));
        SupportApi api = new SupportApi();
        api.sendSupportRequest(customerId, firstNameInput.getText().toString().trim(),
                lastNameInput.getText().toString().trim(), phoneInput.getText().toString().trim(),
                emailInput.getText().toString().trim(), "Обращение из приложения тренера Android", messageInput.getText().toString().trim(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        dialog.dismiss();

                        // Success is judged only by a requestToken key in the response. The
                        // confirmation's button dismisses it and closes the screen.
                        if(response.has("requestToken")){
                            AppUtils.showDialog(SupportActivity.this, getString(R.string.done), getString(R.string.support_request_sent), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                        }
                        else{
                            AppUtils.showErrorDialog(SupportActivity.this, getString(R.string.support_request_error));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();

                        AppUtils.showVolleyError(SupportActivity.this, error);
                    }
                });
    }

    /**
     * Leaves the fields empty and customerId blank when no cached customer was loaded.
     */
    private void fillFromCustomer(){

        if(customer == null){
            return;
        }

        firstNameInput.setText(customer.firstName);
        lastNameInput.setText(customer.lastName);
        emailInput.setText(customer.email);
        phoneInput.setText(customer.phoneNumber);

        customerId = customer.cid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        final String currentToken = AppUtils.getTokenKey();
        if(!TextUtils.isEmpty(currentToken)){
            if (FileUtils.fileExists("customer_data_file")) {
                String responseString = FileUtils.readFile("customer_data_file");
                customer = AppUtils.createGson().fromJson(responseString, Customer.class);
            }
        }

        // bindViews must run before fillFromCustomer, which writes into the inputs it binds.
        bindViews();
        fillFromCustomer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The send item triggers submission; any other item goes to the default handling.
        if (id == R.id.action_send) {
            submitRequest();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
