/*
 * Both the closed spinner view and its dropdown rows come from the platform layouts through
 * ArrayAdapter. The text1 view in each is then overwritten with the gym's name.
 */
package app.trainer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.galvofen.corporate.trainer.core.model.entities.Gym;

/**
 * Spinner of gyms showing each gym's name; getItem returns the Gym itself.
 */
public class GymSpinnerAdapter extends ArrayAdapter<Gym> {

    public GymSpinnerAdapter(Context context, ArrayList<Gym> gyms) {
        super(context, android.R.layout.simple_spinner_item, android.R.id.text1, gyms);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass fills text1 with the Gym's toString; the next statement replaces it with
        // getName.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The dropdown row is built the same way as the closed view.
        View view = super.getDropDownView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return view;
    }
}
