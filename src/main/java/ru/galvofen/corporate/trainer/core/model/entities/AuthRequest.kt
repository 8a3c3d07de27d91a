package ru.galvofen.corporate.trainer.core.model.entities

/**
 * Callers usually pass only phone and chain code; remember defaults to true and appType to
 * "Customer".
 */
data class AuthRequest(val phone: String, val chainCode: Int, val remember: Boolean = true, val appType: String = "Customer", val systemType: String = "Android") {
    /**
     * For Java callers, which reach Kotlin's default arguments by passing a mask: bit 4 takes the
     * default of remember, 8 of appType and 16 of systemType (28 takes all three).
     */
    constructor(phone: String, chainCode: Int, remember: Boolean, appType: String?, systemType: String?, mask: Int, marker: Any?) : this(
        phone,
        chainCode,
        if (mask and 4 != 0) true else remember,
        if (mask and 8 != 0) "Customer" else appType!!,
        if (mask and 16 != 0) "Android" else systemType!!
    )
}
