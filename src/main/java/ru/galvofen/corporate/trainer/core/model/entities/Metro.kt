/*
 * Holds a metro station's name with its line colour, name and number.
 */
package ru.galvofen.corporate.trainer.core.model.entities

data class Metro(val name: String, val lineColor: String, val lineName: String, val lineNumber: String)
