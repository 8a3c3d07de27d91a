/*
 * Lists the bonus-system modes, including a combined mode and None.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

public enum BonusSystem {
    Rating,
    Bonus,
    RatingBonus,
    None,
}
