/*
 * Lets the user change their password: three fields and a done action that sends the old and new
 * password through the trainer API. Its behaviour branches on a password_expires entry in the
 * shared preferences. When that entry is present the screen acts as a forced reset, prefilled from
 * temp_pass, which is deleted straight away. On success in that mode the flag is removed and
 * PortalActivity is started; leaving through the Up button instead drops the stored token_key. A
 * progress dialog held in a field covers the request and is closed by both listeners.
 */
package ru.galvofen.corporate.trainer.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import api.AppUtils;
import api.TrainerApi;

import org.json.JSONObject;

import ru.galvofen.corporate.trainer.R;

public class PassEditActivity extends BaseTrainerActivity {

    AppCompatEditText oldPasswordInput;
    AppCompatEditText newPasswordInput;
    AppCompatEditText repeatPasswordInput;
    TextView titleView;

    String token;
    SharedPreferences prefs;
    ProgressDialog progressDialog;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pass_edit);

        // Same preferences file name as PortalActivity uses, so both screens read and write the
        // same keys.
        prefs = this.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE);

        token = prefs.getString("token_key", "");

        oldPasswordInput = findViewById(R.id.et_old_pass);
        newPasswordInput = findViewById(R.id.et_new_pass);
        repeatPasswordInput = findViewById(R.id.et_new_pass_repeat);
        titleView = findViewById(R.id.tv_title);

        // Forced-change mode: title swapped, old password prefilled, focus moved to the new
        // password field, and the explanatory title text shown.
        if (prefs.contains("password_expires")) {
            this.setTitle(getString(R.string.new_password));
            oldPasswordInput.setText(prefs.getString("temp_pass", ""));
            newPasswordInput.requestFocus();
            // Removed as soon as it is copied, so the temporary password can be read only once; a
            // later start of this screen gets the empty default.
            prefs.edit().remove("temp_pass").apply();
            titleView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pass_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_done) {

            // This is the only local check, so two empty fields pass it.
            if (!newPasswordInput.getText().toString().equals(repeatPasswordInput.getText().toString())) {
                AppUtils.showToast(getString(R.string.error_passwords_mismatch));
                // Returning false leaves the menu event unconsumed, and no request is sent.
                return false;
            }

            // Stored in a field so the listeners, which run later, can dismiss it.
            progressDialog = AppUtils.showProgressDialog(this,
                    getString(R.string.please_wait),
                    getString(R.string.updating_password));

            requestQueue.add(new TrainerApi().changePassword(
                    oldPasswordInput.getText().toString(),
                    newPasswordInput.getText().toString(), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            progressDialog.dismiss();

                            // A reply without result only closes the dialog: no message, and the
                            // screen stays open.
                            if (response.has("result")) {
                                // Success is the exact, case-sensitive string Ok; any other value
                                // is shown after the generic error text.
                                if (response.optString("result").equals("Ok")) {
                                    Toast.makeText(getApplicationContext(), R.string.password_update_success,
                                            Toast.LENGTH_LONG).show();

                                    if (prefs.contains("password_expires")) {
                                        // commit writes synchronously, so the flag is gone before
                                        // the next screen starts.
                                        prefs.edit().remove("password_expires").commit();
                                        startActivity(new Intent(PassEditActivity.this, PortalActivity.class));
                                    }

                                    // Closes in both modes; only the forced mode opens the portal
                                    // first.
                                    PassEditActivity.this.finish();

                                } else {
                                    AppUtils.showErrorDialog(PassEditActivity.this,
                                            getString(R.string.password_update_error) + "\n" + response.optString("result"));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    progressDialog.dismiss();
                    AppUtils.showVolleyError(PassEditActivity.this, volleyError);
                }
            }));


            return true;
        } else if (id == android.R.id.home) {

            // Abandoning a forced change drops the stored token_key; in normal mode Up only closes
            // the screen.
            if (prefs.contains("password_expires") && prefs.contains("token_key")) {
                prefs.edit().remove("token_key").commit();
            }
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
