/*
 * A multi-select room list whose checkboxes write straight into each Room's selected flag. The
 * constructor marks as selected every room whose id matches one returned by Room.getSelectedRooms.
 * The adapter's own getSelectedRooms then collects the flagged rooms in list order.
 */
package app.trainer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import holders.RoomSelectViewHolder;
import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.model.entities.Room;

public class RoomSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Room> rooms = new ArrayList<>();

    public RoomSelectAdapter(ArrayList<Room> rooms) {
        // Matching is by id across both lists, and the flags are set on the passed Room objects in
        // place. Flags are only set here, never cleared, so a room already flagged stays flagged.
        ArrayList<Room> selectedRooms;
        this.rooms = rooms;
        selectedRooms = Room.getSelectedRooms();
        if (selectedRooms != null && selectedRooms.size() > 0) {
            for (Room selectedRoom : selectedRooms) {
                for (Room r : this.rooms) {
                    if (selectedRoom.id.equals(r.id)) {
                        r.selected = true;
                    }
                }
            }
        }
    }

    public ArrayList<Room> getSelectedRooms() {
        ArrayList<Room> selectedRooms = new ArrayList<>();
        for (Room room : rooms) {
            if (room.selected) {
                selectedRooms.add(room);
            }
        }
        return selectedRooms;
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final RoomSelectViewHolder holder = (RoomSelectViewHolder) viewHolder;
        final Room room = rooms.get(position);
        holder.nameView.setText(room.name);
        holder.checkBox.setChecked(room.selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this row changes, so no notify call is needed. After the toggle, the model
                // flag copies the checkbox state.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                room.selected = holder.checkBox.isChecked();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, parent, false);
        return new RoomSelectViewHolder(v);
    }
}
