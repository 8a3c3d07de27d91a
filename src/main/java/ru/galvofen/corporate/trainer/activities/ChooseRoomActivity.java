package ru.galvofen.corporate.trainer.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import api.Analytics;
import api.AppUtils;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Room;
import ru.galvofen.corporate.trainer.fragments.RoomsFragment;

/**
 * Room picker for an event: shows the rooms of the gym in the extra "gymId" and returns the list
 * (JSON, extra "rooms") with the tapped position (extra "roomPos").
 */
public class ChooseRoomActivity extends BaseTrainerActivity implements RoomsFragment.RoomSelectionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Analytics.trackActivity(App.getInstance(), this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__choose_room);
        setTitle(R.string.choose_room);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, RoomsFragment.newInstance(getIntent().getStringExtra("gymId")))
                    .commit();
        }
    }

    @Override
    public void onRoomSelected(ArrayList<Room> rooms, int position) {
        Intent result = new Intent();
        result.putExtra("rooms", AppUtils.createGson().toJson(rooms));
        result.putExtra("roomPos", position);
        setResult(RESULT_OK, result);
        finish();
    }
}
