/*
 * Describes a gym with its departments and metro stations, and keeps either a list of gyms or one
 * gym as JSON under two separate storage keys. Saving serializes with toJson and writeFile, while
 * loading reads the same key and parses with the Gson from ApiConfig. A list must be saved before
 * getById can find anything.
 */
package ru.galvofen.corporate.trainer.core.model.entities

import android.content.Context
import api.readFile
import api.toJson
import api.writeFile
import api2.ApiConfig
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import storage.StorageKey

data class Gym(
    var gymId: String,
    var name: String,
    var gymAddress: String,
    var type: String,
    var cityId: String,
    var divisionTitle: String,
    var departments: ArrayList<Department>,
    var metro: ArrayList<Metro>,
    var selected: Boolean = false
) {

    companion object {
        fun saveList(context: Context, gymList: ArrayList<Gym>) {
            writeFile(StorageKey.GymList.getKey(), gymList.toJson())
        }

        /**
         * The anonymous TypeToken keeps the generic element type, so Gson builds Gym objects
         * instead of maps.
         */
        fun loadList(context: Context): ArrayList<Gym>? =
            ApiConfig.getGson()
                .fromJson<ArrayList<Gym>>(readFile(StorageKey.GymList.getKey()), object : TypeToken<ArrayList<Gym>>(){}.type)

        fun saveGym(context: Context, gym: Gym) {
            writeFile(StorageKey.Gym.getKey(), gym.toJson())
        }

        fun loadGym(context: Context): Gym? =
            ApiConfig.getGson().fromJson(readFile(StorageKey.Gym.getKey()), Gym::class.java)

        /**
         * Reads the whole stored list on each call and returns the first gym with a matching id; a
         * missing list or no match gives null.
         */
        fun getById(context: Context, gymId: String): Gym? {
            loadList(context)?.let {
                it.forEach {
                    if (it.gymId == gymId) return it
                }
            }
            return null
        }
    }
}
