/*
 * Carries one integer chain value as an immutable request body.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class GymRequestBody (val chain: Int)
