/*
 * Describes a device for registration. Only chainCode and deviceToken must be given; the rest
 * default to fixed app values or the running device's model and SDK level.
 */
package ru.galvofen.corporate.trainer.core.model.entities

import android.os.Build

data class RegisterDeviceRequestObject(
    val chainCode: Int,
    val deviceToken: String?,
    val timeStamp: Long? = null,
    val hash: String? = null,
    val appType: String = "Employee",
    val appVersion: Int = 41006,
    val deviceModel: String = Build.MODEL,
    val systemType: String = "Android",
    val systemVersion: String = Build.VERSION.SDK_INT.toString()
)
