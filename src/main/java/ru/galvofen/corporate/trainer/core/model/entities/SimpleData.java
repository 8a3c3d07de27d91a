package ru.galvofen.corporate.trainer.core.model.entities;

/**
 * A uid and name pair, e.g. an account in PhoneConfirmation.userList or an event's gym.
 */
public class SimpleData {
  /**
   * Uid
   */
  public String uid;

  /**
   * Name
   */
  public String name;
}
