/*
 * Lets the user pick rooms for the gym saved on the device. onCreate loads that gym. If it has no
 * id, it shows an error dialog and the empty layout. Otherwise loadRooms asks for the gym's room
 * catalog through the activity's request queue. onRoomsLoaded turns the JSON array into Room
 * objects with Gson and builds the adapter, or shows the empty layout when no rooms arrive.
 * onRoomsError shows the empty layout and the Volley error. The save menu item passes the
 * adapter's selected rooms to Room.saveSelectedRooms and closes the screen, which works only after
 * rooms have loaded.
 */
package ru.galvofen.corporate.trainer.activities

import app.trainer.adapters.RoomSelectAdapter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.AppUtils
import api.TrainerApi
import com.android.volley.VolleyError
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import org.json.JSONArray
import ru.galvofen.corporate.trainer.R
import ru.galvofen.corporate.trainer.core.model.entities.Gym
import ru.galvofen.corporate.trainer.core.model.entities.Room

class RoomsSelectActivity : BaseTrainerActivity() {

    /**
     * Set from the saved gym in onCreate; loadRooms is reached only when it is non-empty.
     */
    private var gymId: String? = null
    /**
     * Stays null until a non-empty room list arrives, so save has nothing to store before then.
     */
    private var roomsAdapter: RoomSelectAdapter? = null

    private lateinit var rvRooms: RecyclerView
    private var progressBar: ProgressBar? = null
    private lateinit var llEmpty: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rooms_select)

        initViews()
        val gym = Gym.loadGym(this@RoomsSelectActivity)
        gymId = gym?.gymId
        // Returning here keeps loadRooms from sending a request without a gym id.
        if (gymId.isNullOrEmpty()) {
            AppUtils.showErrorDialog(this@RoomsSelectActivity, getString(R.string.gym_not_selected))
            rvRooms.visibility = View.GONE
            progressBar!!.visibility = View.GONE
            llEmpty.visibility = View.VISIBLE
            return
        }

        loadRooms()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.select_rooms, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) {
            // With no adapter yet, save still returns true but neither saves nor finishes.
            roomsAdapter?.let {
                Room.saveSelectedRooms(it.selectedRooms)
                finish()
            }

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun initViews() {
        rvRooms = findViewById(R.id.rv_rooms)!!
        progressBar = findViewById(R.id.progress_bar)
        llEmpty = findViewById(R.id.ll_empty)!!
        rvRooms.layoutManager = LinearLayoutManager(this@RoomsSelectActivity)
    }

    private fun loadRooms() {
        // Only the spinner shows while loading; each callback hides it again.
        rvRooms.visibility = View.GONE
        llEmpty.visibility = View.GONE
        progressBar!!.visibility = View.VISIBLE
        requestQueue.add(TrainerApi().getCatalogRooms(gymId, this::onRoomsLoaded, this::onRoomsError))
    }

    private fun onRoomsLoaded(response: JSONArray) {
        progressBar?.visibility = View.GONE
        // The TypeToken keeps the generic element type, so Gson builds Room objects for the list.
        val listType = object : TypeToken<ArrayList<Room>>() {}.type
        val rooms = Gson().fromJson(response.toString(), listType) as ArrayList<Room>?
        if (rooms != null && rooms.size > 0) {
            roomsAdapter = RoomSelectAdapter(rooms)
            rvRooms.adapter = roomsAdapter
            rvRooms.visibility = View.VISIBLE
        } else {
            rvRooms.visibility = View.GONE
            llEmpty.visibility = View.VISIBLE
        }
    }

    private fun onRoomsError(error: VolleyError) {
        progressBar?.visibility = View.GONE
        rvRooms.visibility = View.GONE
        llEmpty.visibility = View.VISIBLE
        AppUtils.showVolleyError(this@RoomsSelectActivity, error)
    }
}
