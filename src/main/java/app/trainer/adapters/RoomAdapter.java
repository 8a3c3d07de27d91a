/*
 * Shows rooms as a single-choice list using the theme's standard radio indicator. The adapter
 * keeps the chosen room itself. A tap stores that room and rebinds all rows, so each one compares
 * its id with the stored room. It then tells the RoomSelectionListener the full list and the
 * tapped position. No room is checked until the first tap.
 */
package app.trainer.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.Room;
import ru.galvofen.corporate.trainer.fragments.RoomsFragment;

public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomViewHolder> {
    private Context context;
    private ArrayList<Room> rooms;
    private Room selectedRoom;
    RoomsFragment.RoomSelectionListener listener;

    public RoomAdapter(Context context, ArrayList<Room> rooms, RoomsFragment.RoomSelectionListener listener) {
        this.context = context;
        this.rooms = rooms;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RoomViewHolder holder, int position) {
        Room room = rooms.get(position);
        // The checked state comes from id equality, so a different Room object with the same id
        // also shows as checked.
        boolean itemChecked = (selectedRoom != null && selectedRoom.id.equals(room.id));
        holder.roomId = room.id;
        holder.textView.setText(room.name);
        holder.textView.setChecked(itemChecked);
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item__checked_2, parent, false);
        return new RoomViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    public class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public String roomId;
        public CheckedTextView textView;

        public RoomViewHolder(View v) {
            super(v);
            textView = (CheckedTextView) itemView.findViewById(R.id.text1);
            // Clicks are caught on the text view and handled by this holder's own onClick.
            textView.setOnClickListener(this);
            // стандартный индикатор одиночного выбора из темы
            int[] androidChoiceIndicator = {android.R.attr.listChoiceIndicatorSingle};
            // Reads the single-choice indicator drawable from the context's theme. The TypedArray
            // is recycled right after the drawable is taken from it.
            TypedArray a = context.obtainStyledAttributes(androidChoiceIndicator);
            Drawable selectIndicator = a.getDrawable(0);
            a.recycle();

            textView.setCheckMarkDrawable(selectIndicator);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Every row is bound again, so only the selected room shows checked.
            selectedRoom = rooms.get(position);
            notifyDataSetChanged();

            // The listener is told only after the selection is stored and rows are refreshed, and
            // it may be null.
            if (listener != null) {
                listener.onRoomSelected(rooms, position);
            }
        }
    }

}
