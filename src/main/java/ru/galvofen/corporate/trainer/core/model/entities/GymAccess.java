/*
 * Links a gym id and name with the kind of access granted to it.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

public class GymAccess {
  public enum GymAccessType
  {
    Undefined,
    Access,
    AdditionalAccess,
    PresentAccess,
    PaidAccess
  }

    /**
     * GymId
     */
    public String gymId;

  /**
   * AccessType
   */
  public GymAccessType accessType;


  /**
   * Name
   */
  public String name;
}
