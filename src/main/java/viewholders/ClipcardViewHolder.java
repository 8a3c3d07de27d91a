/*
 * Holds the views of one clip-card row, looked up once when the holder is created, so that an
 * adapter can fill them on every bind without searching the view tree again.
 */
package viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.galvofen.corporate.trainer.R;

/**
 * Row of a customer's clip cards (item_clipcard).
 */
public class ClipcardViewHolder extends RecyclerView.ViewHolder {
    public TextView countView;
    public TextView nameView;
    public TextView durationView;
    public TextView activeUntilView;
    public TextView categoryView;
    public View dividerView;

    public ClipcardViewHolder(final View view) {
        super(view);
        // findViewById returns null for an id the inflated layout lacks. The fields are public so
        // that the adapter can write to them directly.
        countView = view.findViewById(R.id.tv_count);
        nameView = view.findViewById(R.id.tv_name);
        durationView = view.findViewById(R.id.tv_duration);
        activeUntilView = view.findViewById(R.id.tv_active_until);
        categoryView = view.findViewById(R.id.tv_category);
        dividerView = view.findViewById(R.id.divider);
    }
}
