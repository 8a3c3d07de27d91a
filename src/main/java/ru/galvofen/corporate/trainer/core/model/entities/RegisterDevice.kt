/*
 * Wraps one device token string as a data object.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class RegisterDevice(
    val token: String
)
