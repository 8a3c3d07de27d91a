package ru.galvofen.corporate.trainer.core.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * trainingKind is bound to the JSON key "serviceKind", as in PlanFact.
 */
public class TrainingType {
  /**
   * Name
   */
  public String name;

  /**
   * Duration in minutes
   */
  public int duration;

  /**
   * ServiceKind
   */
  @SerializedName("serviceKind")
  public TrainingKind trainingKind;
}
