/*
 * Holds, as public static strings, the result codes of cancelling a training. Each value equals
 * its field name with the first letter capitalised.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

public class CancelTrainingResult {
  /**
   * Ok
   */
  public static String ok = "Ok";
  /**
   * IncorrectDocId
   */
  public static String incorrectDocId = "IncorrectDocId";
  /**
   * PeriodClosed
   */
  public static String periodClosed = "PeriodClosed";
  /**
   * NotAvailable
   */
  public static String notAvailable = "NotAvailable";
  /**
   * AlreadyCanceled
   */
  public static String alreadyCanceled = "AlreadyCanceled";
  /**
   * Fail
   */
  public static String fail = "Fail";
}
