package ru.galvofen.corporate.trainer.core.model.entities;

/**
 * Kind of service, as in PlanFact.trainingKind and TrainingType.trainingKind.
 */
public class TrainingKind {
  /**
   * Id
   */
  public String id;

  /**
   * Name
   */
  public String name;
}
