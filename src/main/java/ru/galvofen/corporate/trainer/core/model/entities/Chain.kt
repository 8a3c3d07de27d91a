/*
 * A chain entry with a mutable selected flag, stored as JSON in a file named chain.
 */
package ru.galvofen.corporate.trainer.core.model.entities

import api.AppUtils
import api.FileUtils

data class Chain(val type: String?, val code: Int, val name: String?, val host: String?, val loyaltyProgram: BonusSystem?, val countryCode: CountryCode?, val currencySymbol: String?) {
    var selected = false

    /**
     * Writes this object as JSON, built by AppUtils.createGson, to the chain file.
     */
    fun save() {
        FileUtils.writeFile("chain", AppUtils.createGson().toJson(this))
    }

    companion object {
        /**
         * Reads the same chain file back with the same Gson setup that save uses.
         */
        fun load(): Chain? {
            return AppUtils.createGson().fromJson(FileUtils.readFile("chain"), Chain::class.java)
        }
    }
}
