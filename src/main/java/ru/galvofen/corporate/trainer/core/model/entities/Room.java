/*
 * A room with a selection flag, and static helpers that save and restore the selected rooms as
 * JSON in a file named "selected_rooms" through the shared Gson.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

import com.google.gson.reflect.TypeToken;

import api.AppUtils;
import api.FileUtils;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Room {
    /**
     * Id
     */
    @SerializedName("uid")
    public String id;

    /**
     * Name
     */
    public String name;

    /**
     * Selected
     */
    public boolean selected;


  /**
   * Returns whatever Gson parses from the file; nothing here checks that the file exists or is
   * empty.
   */
  public static ArrayList<Room> getSelectedRooms() {
      String json = FileUtils.readFile("selected_rooms");
    return AppUtils.createGson().fromJson(json, new TypeToken<ArrayList<Room>>(){}.getType());
  }

  /**
   * Rewrites the whole list each time, so it replaces any earlier selection.
   */
  public static void saveSelectedRooms(ArrayList<Room> items) {
      String json = AppUtils.createGson().toJson(items);
    FileUtils.writeFile("selected_rooms", json);
  }

}
