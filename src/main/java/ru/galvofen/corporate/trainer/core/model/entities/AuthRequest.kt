/*
 * Phone auth request; JvmOverloads lets Java callers omit the defaulted trailing arguments.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class AuthRequest @JvmOverloads constructor(val phone: String, val chainCode: Int, val remember: Boolean = true, val appType: String = "Customer", val systemType: String = "Android")
