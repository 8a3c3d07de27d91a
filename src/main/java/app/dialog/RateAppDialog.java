/*
 * Asks the user to rate the app with three choices, each recording the answer in the "apprater"
 * shared preferences and then closing the dialog. Rate and Cancel both set dontshowagain, and Rate
 * also opens the store page for the app's package when Google Play services report success. Later
 * resets launch_count to 0. The editor is created in onCreate, which runs before onCreateDialog
 * binds the buttons that use it.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import api.AppUtils;

import ru.galvofen.corporate.trainer.R;

public class RateAppDialog extends DialogFragment {
  TextView description;
  TextView rateButton;
  TextView cancelButton;
  TextView laterButton;
  Editor prefsEditor;

  private void bindViews(View v) {
    description = v.findViewById(R.id.tv_description);
    laterButton = v.findViewById(R.id.tv_later);
    cancelButton = v.findViewById(R.id.tv_cancel);
    rateButton = v.findViewById(R.id.tv_rate);

    rateButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The store is opened only when Play services are available; otherwise a toast is shown,
        // and the dialog closes in both cases.
        if (prefsEditor != null) {
          prefsEditor.putBoolean("dontshowagain", true).apply();
        }

        if (getActivity() != null) {
          if (isGooglePlayAvailable(getActivity())) {
            getActivity()
                .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
          } else {
            AppUtils.showToast(getString(R.string.error_google_play_unavailable));
          }
        }

        dismiss();
      }
    });

    laterButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (prefsEditor != null) {
          // Resets launch_count to 0 and leaves dontshowagain unchanged.
          prefsEditor.putLong("launch_count", 0);
          prefsEditor.apply();
        }

        dismiss();
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (prefsEditor != null) {
          prefsEditor.putBoolean("dontshowagain", true);
          prefsEditor.apply();
        }

        dismiss();
      }
    });
  }

  public boolean isGooglePlayAvailable(Context context) {
    GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
    int result = gApi.isGooglePlayServicesAvailable(context);
    // Any result other than ConnectionResult.SUCCESS, such as a missing or outdated services
    // package, counts as unavailable.
    if (result == ConnectionResult.SUCCESS) {
      return true;
    } else {
      return false;
    }
  }

  @SuppressLint({ "CommitPrefEdits" }) @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getActivity() != null) {
      // One editor is kept for the fragment's life and reused by every button; with no activity it
      // stays null and the buttons only dismiss.
      prefsEditor = getActivity().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();
    }
  }

  @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

    View view = LayoutInflater.from(getContext()).inflate(R.layout.app_rate_dialog, null);
    builder.setView(view);
    // Views are bound on the inflated layout before the dialog is built, so the listeners are in
    // place when it first shows.
    bindViews(view);
    return builder.create();
  }

  @Override public void onResume() {
    super.onResume();

    // Stretches the dialog to the full screen width each time it resumes.
    if (getDialog().getWindow() != null) {
      LayoutParams params = getDialog().getWindow().getAttributes();
      params.width = LayoutParams.MATCH_PARENT;
      getDialog().getWindow().setAttributes(params);
    }
  }
}
