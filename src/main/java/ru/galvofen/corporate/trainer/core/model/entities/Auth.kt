/*
 * Holds an auth result string and a retry time, both nullable.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class Auth(val result: String?, val retryTime: Int?)
