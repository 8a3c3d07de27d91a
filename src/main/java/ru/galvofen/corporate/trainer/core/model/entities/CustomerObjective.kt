/*
 * Gson maps the JSON keys uid, name and shortdescription here; only uid is declared non-null.
 */
package ru.galvofen.corporate.trainer.core.model.entities

import com.google.gson.annotations.SerializedName

data class CustomerObjective(
    @SerializedName("uid") val uid: String,
    @SerializedName("name") val name: String?,
    @SerializedName("shortdescription") val shortDescription: String?
)
