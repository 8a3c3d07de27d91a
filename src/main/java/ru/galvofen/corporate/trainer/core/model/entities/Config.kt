/*
 * Holds a minimum version number and optional token info.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class Config(val minVersion: Int, val tokenInfo: TokenInfo?)
