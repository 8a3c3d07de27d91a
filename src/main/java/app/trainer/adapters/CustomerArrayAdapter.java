/*
 * Adapts a list of customers to the platform's two-line list item for list views or dropdowns.
 * getView lets ArrayAdapter create or reuse the row, then overwrites both lines. The first line
 * gets the last, first and second names, and the second gets the customer's id and phone number,
 * each labelled by a string resource.
 */
package app.trainer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Customer;

public class CustomerArrayAdapter extends ArrayAdapter<Customer> {

    public CustomerArrayAdapter(Context context, ArrayList<Customer> customers) {
        // text1 is passed as the field that ArrayAdapter fills from each item, but getView
        // replaces that text right after.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, customers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);
        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        TextView text2 = (TextView) view.findViewById(android.R.id.text2);

        text1.setText(getItem(position).lastName +" "+getItem(position).firstName +
                " " + getItem(position).secondName);

       text2.setText(App.instance.getString(R.string.id) + ": " +  getItem(position).cid +
               ", " + App.instance.getString(R.string.tel) + ": " +  getItem(position).phoneNumber);


        return view;
    }

}
