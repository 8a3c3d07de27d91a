/*
 * Carries the registration request's device fields except timeStamp and hash, with every field
 * required.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class TokenInfo(
    val appType: String,
    val appVersion: Int,
    val chainCode: Int,
    val deviceModel: String,
    val deviceToken: String,
    val systemType: String,
    val systemVersion: String
)
