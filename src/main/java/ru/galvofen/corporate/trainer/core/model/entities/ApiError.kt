/*
 * Carries an API result and description as a Volley error whose message is the description.
 */
package ru.galvofen.corporate.trainer.core.model.entities

import com.android.volley.VolleyError

data class ApiError (val result: String?, val description: String?) : VolleyError(description)
