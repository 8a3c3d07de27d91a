/*
 * Compares planned with actual figures for one service kind, with a percentage and per-item
 * details.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class PlanFact {
  /**
   * TrainingKind
   */
  @SerializedName("serviceKind")
  public TrainingKind trainingKind;

  /**
   * Plan
   */
  public float plan;

  /**
   * Fact
   */
  public float fact;

  /**
   * FactPlanPR
   */
  public float factPlanPR;

  /**
   * Details
   */
  public ArrayList<PlanFactDetails> details;
}
