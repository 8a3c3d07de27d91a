/*
 * Config request body that defaults to the Employee app type on Android.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class ConfigRequestBody(val appType: String = "Employee", val systemType: String = "Android")
