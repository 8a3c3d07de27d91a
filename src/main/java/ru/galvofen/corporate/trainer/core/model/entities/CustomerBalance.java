package ru.galvofen.corporate.trainer.core.model.entities;

/**
 * Three amounts as doubles, each 0.0 when not set.
 */
public class CustomerBalance {
  public double debts;
  public double bonuses;
  public double deposit;
}
