/*
 * A calendar event with title, description, dates, a type and flags for which fields may be
 * changed. duration derives its length from the two dates.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

import utils.datetime.DateTime;

public class Event {

  /**
   * Holds the strings that the type field is compared with; the type field itself is a plain
   * String.
   */
  public class Type {
    public static final String undefined = "Undefined";
    public static final String extra = "Extra";
    public static final String plan = "Plan";
    public static final String booking = "Booking";
    public static final String groupService = "GroupService";
    public static final String personalService = "PersonalService";
  }

    /**
     * title
     */
    public String title;

    /**
     * description
     */
    public String description;

    /**
     * startDate
     */
    public DateTime startDate;

    /**
     * endDate
     */
    public DateTime endDate;

    /**
     * type
     */
    public String type;

    /**
     * canUpdateDate
     */
    public boolean canUpdateDate;

    /**
     * canUpdateService
     */
    public boolean canUpdateService;

    /**
     * canUpdateRoom
     */
    public boolean canUpdateRoom;

    /**
     * canUpdateRating
     */
    public boolean canUpdateRating;

    /**
     * canUpdateGym
     */
    public boolean canUpdateGym;

    /**
     * canUpdateCustomer
     */
    public boolean canUpdateCustomer;

    /**
     * Passes endDate first and startDate second to DateTime.diff; null dates are passed along
     * unchecked.
     */
    public int duration(){
      return DateTime.diff(endDate, startDate).minutes();
    }

}
