/*
 * Wraps a single password string as an immutable request value.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class PhoneConfirmationRequestObject(val password: String)
