/*
 * One line behind a plan/fact figure: an item, a count, a customer, a document and the amount
 * paid.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

public class PlanFactDetails {
  /**
   * Id
   */
  public String id;

  /**
   * Name
   */
  public String name;

  /**
   * Count
   */
  public int count;

  /**
   * Customer
   */
  public Customer customer;

  /**
   * Doc
   */
  public String doc;

  /**
   * PaymentAmount
   */
  public float paymentAmount;
}
