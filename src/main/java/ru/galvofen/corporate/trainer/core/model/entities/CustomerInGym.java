/*
 * Records a customer's short identity, a start date and a debt flag.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

import utils.datetime.DateTime;

public class CustomerInGym {
  public class CustomerShort
  {
    public String uid;
    public String lastName;
    public String firstName;
    public String secondName;
  }
  public CustomerShort customer;
  public DateTime startDate;
  public boolean debt;
}
