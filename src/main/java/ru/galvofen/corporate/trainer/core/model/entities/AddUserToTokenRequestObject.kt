/*
 * Request body that carries a single uid string.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class AddUserToTokenRequestObject(val uid: String)
