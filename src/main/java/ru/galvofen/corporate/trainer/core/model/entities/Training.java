package ru.galvofen.corporate.trainer.core.model.entities;

import java.util.ArrayList;

import utils.datetime.DateTime;

/**
 * A service: in an event (with count and duration), in a customer's clip cards (with endDate and
 * trainerCategory) or in the trainer's list of services (with selected and gyms).
 */
public class Training {
  /**
   * Id
   */
  public String id;

  /**
   * Name
   */
  public String name;

  /**
   * Count; a service added to an event counts once until changed
   */
  public int count = 1;

  /**
   * Duration in minutes
   */
  public int duration;

  /**
   * CanUpdateDuration
   */
  public boolean canUpdateDuration;

  /**
   * EndDate
   */
  public DateTime endDate;

  /**
   * TrainerCategory
   */
  public EmployeeCategory trainerCategory;

  /**
   * Gyms
   */
  public ArrayList<Gym> gyms;

  /**
   * Selected
   */
  public boolean selected;

  /**
   * Whether the duration of this service may be changed in an event.
   */
  public boolean canUpdateDuration() {
    return canUpdateDuration;
  }
}
