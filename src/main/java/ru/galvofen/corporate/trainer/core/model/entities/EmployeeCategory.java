/*
 * Pairs an employee category identifier with its name.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

public class EmployeeCategory {

  /**
   * Uid
   */
  public String uid;

    /**
     * Name
     */
    public String name;

}
