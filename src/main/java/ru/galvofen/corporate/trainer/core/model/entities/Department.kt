/*
 * Holds a department's name, phone, weekday and holiday times as mutable strings.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class Department(
    var name: String,
    var phone: String,
    var weekdaysTime: String,
    var holidaysTime: String
)
