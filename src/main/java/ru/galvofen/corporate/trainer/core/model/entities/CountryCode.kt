/*
 * Holds an immutable pair of a country code and its mask.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class CountryCode(val code: String, val mask: String)
