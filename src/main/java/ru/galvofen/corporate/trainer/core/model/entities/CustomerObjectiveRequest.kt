/*
 * Wraps a single user id as an immutable request value.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class CustomerObjectiveRequest(val userId: String)
