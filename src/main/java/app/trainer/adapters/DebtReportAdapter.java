/*
 * Lists debt reports in a RecyclerView, one item_debt_report row per DebtReport through
 * DebtReportViewHolder. onBindViewHolder fills the customer name and phone, gym name, training
 * type with duration and kind, and training date, each only when its object is present. It then
 * always writes the count, debt and total amounts. Tapping the name opens CustomerInfoActivity,
 * and tapping the phone asks through a dialog before opening the dialer with that number. The
 * constructor keeps the caller's list, and nothing here changes it.
 */
package app.trainer.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import api.AppUtils;
import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.activities.CustomerInfoActivity;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.DebtReport;

import utils.datetime.DateTime;

import viewholders.DebtReportViewHolder;

public class DebtReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<DebtReport> reports = new ArrayList<>();
    Context context;

    public DebtReportAdapter(Context context, ArrayList<DebtReport> reports) {
        this.reports = reports;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DebtReportViewHolder viewHolder = (DebtReportViewHolder) holder;
        final DebtReport report = reports.get(position);

        // A null entry is skipped, and no field of the row is written.
        if(report == null) {
            return;
        }

        if(report.customer != null) {
            viewHolder.nameView.setText(report.customer.getName());
            viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CustomerInfoActivity.class);
                    intent.putExtra("customerUid", report.customer.uid);
                    // The click reads report.gym at tap time; a report without a gym opens the
                    // card without a gym id.
                    intent.putExtra("gymId", report.gym != null ? report.gym.gymId : null);
                    context.startActivity(intent);
                }
            });

            if (!TextUtils.isEmpty(report.customer.phoneNumber)) {
                // The phone is formatted with libphonenumber. Parsing with a null default region
                // succeeds only for numbers in international form starting with '+', so any other
                // number lands in the catch and is shown unformatted.
                com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
                try {
                    // Format the number in international notation; on parse failure show it as is
                    String formattedPhone = phoneUtil.format(phoneUtil.parse(report.customer.phoneNumber, null), com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    viewHolder.phoneView.setText(formattedPhone);
                } catch (com.google.i18n.phonenumbers.NumberParseException e) {
                    viewHolder.phoneView.setText(report.customer.phoneNumber);
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }

                // The dialog and the dialer both use the stored number, not the formatted text
                // shown in the row.
                viewHolder.phoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.showDialog(context, context.getString(R.string.call_phone_title),
                                String.format(context.getString(R.string.call_phone_message), report.customer.phoneNumber), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The dial intent is sent only on devices that report
                                        // telephony, so elsewhere confirming does nothing.
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // and does not place the call.
                                        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + report.customer.phoneNumber));
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                    }
                });
            } else {
                // Clearing both the text and the listener keeps a recycled row from showing or
                // dialing an earlier customer's number.
                viewHolder.phoneView.setText("");
                viewHolder.phoneView.setOnClickListener(null);
            }
        }

        if(report.gym != null) {
            viewHolder.gymView.setText(report.gym.name);
        }

        if(report.trainingType != null) {
            viewHolder.trainingTypeView.setText(report.trainingType.name);
            // The duration is shown as the bare number, so 60 becomes '60'.
            viewHolder.durationView.setText(""+report.trainingType.duration);
            if(report.trainingType.trainingKind != null) {
                if(!TextUtils.isEmpty(report.trainingType.trainingKind.name)) {
                    viewHolder.kindView.setText(report.trainingType.trainingKind.name);
                }
            }
        }

        if(report.trainingDate != null) {
            viewHolder.dateView.setText(report.trainingDate.toString("dd-MM-yyyy HH:mm"));
            // Dates before the current moment get the accent colour, and later ones get the dark
            // text colour. Both branches set a colour because rows are recycled.
            if(report.trainingDate.getInMillis() < (new DateTime()).getInMillis()) {
                viewHolder.dateView.setTextColor(ContextCompat.getColor(App.instance, R.color.colorAccent));
            } else {
                viewHolder.dateView.setTextColor(ContextCompat.getColor(App.instance, R.color.text_dark));
            }
        }

        // The count and amounts are turned into text by string concatenation, so they appear in
        // Java's default form with no locale formatting.
        viewHolder.countView.setText(""+report.count);
        viewHolder.debtView.setText(""+report.debtAmount);
        viewHolder.totalView.setText(""+report.totalAmount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_debt_report, parent, false);
        return new DebtReportViewHolder(v);
    }


}
