/*
 * Groups a profile, an optional list of SimpleData and a token string.
 */
package ru.galvofen.corporate.trainer.core.model.entities

import java.util.ArrayList

data class PhoneConfirmation(
    val userProfile: Profile,
    val userList: ArrayList<SimpleData>?,
    val token: String
)
