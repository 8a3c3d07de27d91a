/*
 * A discount whose value is a percentage when isPercent is true.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

public class Discount {
  /**
   * IsPercent
   */
  public boolean isPercent;
  /**
   * Value
   */
  public float value;
}
