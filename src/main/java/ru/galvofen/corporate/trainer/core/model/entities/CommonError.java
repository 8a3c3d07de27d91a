/*
 * Carries an error's result code plus a title and description for display.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

public class CommonError {
  public String result; // result code
  public String title;
  public String description;
}
