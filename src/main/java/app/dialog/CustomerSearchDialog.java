/*
 * Lets the user search the customers of one gym on the server and pick one, while keeping a file
 * of recently picked customers. onCreateDialog reads that file and the gymId argument, builds the
 * alert with the list, and wires both the IME search action and the search button to
 * searchCustomers. That method sends a request and fills the list from the response. Picking a row
 * stores the customer at the front of the cached file if its cid is new, passes it to the listener
 * and dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;

import api.AppUtils;
import api.Constants;
import api.FileUtils;
import api.TrainerApi;

import app.trainer.adapters.CustomerArrayAdapter;

import com.google.gson.Gson;

import network.RequestManager;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Customer;

public class CustomerSearchDialog extends DialogFragment {
  private CustomerSelectedListener listener;
  CustomerArrayAdapter adapter;
  AppCompatEditText searchField;
  ArrayList<Customer> customers = new ArrayList();
  ArrayList<String> customerIds = new ArrayList();
  ArrayList<Customer> filteredCustomers = new ArrayList();
  String gymId;
  View progressBar;

  /**
   * Clears the current results and shows the progress bar first, then checks the trimmed query and
   * gymId; if either is empty it shows a toast and hides the bar again without sending a request.
   * A query of "  " counts as empty.
   */
  private void searchCustomers() {
    adapter.clear();
    App.getInstance().animateVisibility(progressBar, true);

    String query = searchField.getText().toString();

    if (TextUtils.isEmpty(query.trim())) {
      AppUtils.showToast(App.appContext.getString(R.string.empty_search_string));
      App.getInstance().animateVisibility(progressBar, false);
      return;
    }

    if (TextUtils.isEmpty(gymId)) {
      AppUtils.showToast(App.appContext.getString(R.string.gym_not_selected));
      App.getInstance().animateVisibility(progressBar, false);
      return;
    }

    // Results are appended asynchronously when the response arrives; both the success and the
    // error path hide the progress bar.
    RequestManager.getInstance(getActivity()).add(new TrainerApi().searchCustomers(gymId, query, new Response.Listener<JSONArray>() {
      @Override public void onResponse(JSONArray response) {
        adapter.addAll(Customer.deserializeFromJson(response.toString()));
        App.getInstance().animateVisibility(progressBar, false);
      }
    }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        App.getInstance().animateVisibility(progressBar, false);
        AppUtils.showVolleyError(getActivity(), error);
      }
    }));
  }

  public void setListener(CustomerSelectedListener listener) {
    this.listener = listener;
  }

  public interface CustomerSelectedListener {
    void onCustomerSelected(Customer customer);
  }

  @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Get saved customers list
    if (FileUtils.fileExists("cached_customers")) {
      // customerIds mirrors the cids of the cached list, and the click handler checks it to avoid
      // storing a customer twice.
      customers = Customer.deserializeFromJson(FileUtils.readFile("cached_customers"));

      for (Customer c : customers) {
        customerIds.add(c.cid);
      }

      // The adapter gets this copy, so the list it holds is a separate object from customers, the
      // cache that gets written back to the file.
      filteredCustomers = new ArrayList(customers);
    }

    // Get dialog args
    Bundle args = getArguments();
    if (args != null) {
      gymId = args.getString("gymId");
    }

    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setTitle(R.string.client_search);

    View dialogView = View.inflate(getContext(), R.layout.dialog__choose_customer, null);

    alert.setView(dialogView);

    searchField = dialogView.findViewById(R.id.editText_customer);
    progressBar = dialogView.findViewById(R.id.progressBar);

    ListView customerListView = dialogView.findViewById(R.id.customerList);
    adapter = new CustomerArrayAdapter(getContext(), filteredCustomers);
    adapter.setNotifyOnChange(true);
    customerListView.setAdapter(adapter);
    customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Customer item = adapter.getItem(position);

        // Without a listener a tap does nothing at all: the cache is not touched and the dialog
        // stays open.
        if (listener == null) {
          return;
        }

        if (customers != null && !customerIds.contains(item.cid)) {
          // Keeps the cache to at most Constants.limit entries: when it is full, the oldest entry
          // at the end is dropped before the new one goes in at index 0, so the size stays the
          // same.
          if (customers.size() >= Constants.limit) {
            // Remove last customer
            customers.remove(customers.size() - 1);
          }

          customers.add(0, item);
          // The whole list is rewritten to the file as JSON on each new selection.
          FileUtils.writeFile("cached_customers", new Gson().toJson(customers));
        }

        listener.onCustomerSelected(item);
        dismiss();
      }
    });

    searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled and consumed; other editor actions fall through to the
        // default behaviour.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          searchCustomers();
          AppUtils.hideKeyboard(getActivity());
          return true;
        }
        return false;
      }
    });

    dialogView.findViewById(R.id.button_searchCustomer).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        searchCustomers();
        AppUtils.hideKeyboard(getActivity());
      }
    });

    return alert.create();
  }

  @Override public void onResume() {
    super.onResume();

    // Widens the dialog to the full screen width each time it resumes.
    if (getDialog().getWindow() != null) {
      LayoutParams params = getDialog().getWindow().getAttributes();
      params.width = LayoutParams.MATCH_PARENT;
      getDialog().getWindow().setAttributes(params);
    }
  }
}
