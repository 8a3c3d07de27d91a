package ru.galvofen.corporate.trainer.core.model.entities;

import serialization.JsonKey;

import utils.datetime.DateTime;

/**
 * trainingType is bound to the JSON key "serviceType"; both amounts are floats.
 */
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
  @JsonKey("serviceType")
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
