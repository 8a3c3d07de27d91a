/*
 * Describes a customer's registration: an id, a name, an event place and a category that carries
 * its own approval flag.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

public class CustomerRegistration {
  public class RegistrationCategory
  {
    /**
     * Uid
     */
    public String uid;

    /**
     * Name
     */
    public String name;

    /**
     * Approved
     */
    public boolean approved;
  }

    /**
     * Uid
     */
    public String uid;

    /**
     * Name
     */
    public String name;

    /**
     * EventPlace
     */
    public String eventPlace;

    /**
     * Category
     */
    public RegistrationCategory category;

}
