/*
 * Pairs a user profile with a token string.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class AddUserToToken(
    val userProfile: Profile,
    val token: String
)
