/*
 * Shows the rooms of the gym whose id newInstance stores in the arguments, and hands the tapped
 * room to the host activity. onCreateView inflates the layout, builds its own Volley queue and
 * starts loadRooms. The JSON reply is parsed with Gson into Room objects. An empty result shows
 * tv_empty; otherwise a RoomAdapter gets the rooms and the host cast to RoomSelectionListener.
 * onDestroyView cancels the queue's requests tagged App.appContext before the view goes away.
 */
package ru.galvofen.corporate.trainer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;

import api.AppUtils;
import api.TrainerApi;
import app.trainer.adapters.RoomAdapter;
import network.RequestManager;

import ru.galvofen.corporate.trainer.R;
import ru.galvofen.corporate.trainer.core.App;
import ru.galvofen.corporate.trainer.core.model.entities.Room;

/**
 * The rooms of one gym (argument "gymId", catalogRooms) as a single-choice list. The host activity
 * is the RoomSelectionListener and gets the tapped room.
 */
public class RoomsFragment extends Fragment {
    private RecyclerView roomsList;
    private View progressBar;
    private TextView emptyText;
    /**
     * Each fragment view builds its own queue instead of sharing RequestManager's single queue, so
     * onDestroyView can cancel only this fragment's calls.
     */
    private RequestQueue requestQueue;

    public interface RoomSelectionListener {
        void onRoomSelected(ArrayList<Room> rooms, int position);
    }

    /**
     * Putting gymId in arguments rather than a field lets it survive when the framework re-creates
     * the fragment through its no-argument constructor.
     */
    public static RoomsFragment newInstance(String gymId) {
        RoomsFragment fragment = new RoomsFragment();
        Bundle args = new Bundle();
        args.putString("gymId", gymId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__rooms, container, false);
        roomsList = view.findViewById(R.id.rv_rooms);
        roomsList.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = view.findViewById(R.id.progress_bar);
        emptyText = view.findViewById(R.id.tv_empty);
        // newRequestQueue builds and starts a fresh queue each time the view is created.
        requestQueue = RequestManager.newRequestQueue(getContext());
        loadRooms();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The cancel comes before super so pending callbacks do not touch views that are being
        // destroyed.
        requestQueue.cancelAll(App.appContext);
        super.onDestroyView();
    }

    private void loadRooms() {
        progressBar.setVisibility(View.VISIBLE);
        requestQueue.add(new TrainerApi().getCatalogRooms(getArguments().getString("gymId"), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressBar.setVisibility(View.GONE);
                // A null JSON array becomes the text "null", which Gson reads as a null list; the
                // check below handles it like an empty one.
                ArrayList<Room> rooms = AppUtils.createGson().fromJson(String.valueOf(response), new TypeToken<ArrayList<Room>>() {}.getType());
                if (rooms == null || rooms.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    return;
                }
                // The host activity must implement RoomSelectionListener, or this cast throws
                // ClassCastException; ChooseRoomActivity does.
                roomsList.setAdapter(new RoomAdapter(getContext(), rooms, (RoomSelectionListener) getActivity()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The empty text stays hidden on error, so only the Volley error message tells the
                // user what happened.
                progressBar.setVisibility(View.GONE);
                AppUtils.showVolleyError(getActivity(), error);
            }
        }));
    }
}
