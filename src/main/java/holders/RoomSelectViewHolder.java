/*
 * Keeps a row's name text and its checkbox, found by id once when the holder is made.
 */
package holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.galvofen.corporate.trainer.R;

/**
 * Row of the room selection list (item_room).
 */
public class RoomSelectViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public CheckBox checkBox;

    public RoomSelectViewHolder(final View view) {
        super(view);
        nameView = view.findViewById(R.id.tv_name);
        checkBox = view.findViewById(R.id.checkbox);
    }
}
