/*
 * One debt line: a count, a date, a customer, a gym, a service type and the debt and total
 * amounts.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

import com.google.gson.annotations.SerializedName;

import utils.datetime.DateTime;

public class DebtReport {
  /**
   * Count
   */
  public int count;

  /**
   * TrainingDate
   */
  public DateTime trainingDate;

  /**
   * Customer
   */
  public Customer customer;

  /**
   * Gym
   */
  public GymAccess gym;

  /**
   * ServiceType
   */
  @SerializedName("serviceType")
  public TrainingType trainingType;

  /**
   * DebtAmount
   */
  public float debtAmount;

  /**
   * TotalAmount
   */
  public float totalAmount;
}
