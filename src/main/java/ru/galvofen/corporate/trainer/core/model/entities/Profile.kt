/*
 * Holds a user's profile and stores it as JSON in a file named "Profile". save writes the whole
 * object, including any nested personal manager profile. load reads that same file back.
 */
package ru.galvofen.corporate.trainer.core.model.entities

import api.AppUtils
import api.FileUtils
import api2.ApiConfig
import ru.galvofen.corporate.trainer.R
import utils.datetime.DateTime

data class Profile(
    val phone: String?,
    var birthday: DateTime?,
    val canUpdatePersonalData: Boolean?,
    var email: String?,
    var firstName: String?,
    var lastName: String?,
    var registrationDate: DateTime?,
    var secondName: String?,
    var gender: Gender?,
    var barcode: String?,
    var status: ProfileState?,
    var rating: String?,
    val personalManager: Profile?,
    val photo: String?
) {
    /**
     * Serializes the current values of every field, including the var ones, so changes made after
     * this call stay unsaved until it runs again.
     */
    fun save() {
        FileUtils.writeFile("Profile", AppUtils.createGson().toJson(this))
    }

    enum class ProfileState {
        unauthorized,
        missingPersonalData,
        active
    }

    /**
     * localizedRes is an Android string resource id that gives each gender its display text.
     */
    enum class Gender(val localizedRes: Int) {
        none(R.string.profile_gender_none),
        male(R.string.profile_gender_male),
        female(R.string.profile_gender_female)
    }

    companion object {

        /**
         * Returns null when no "Profile" file exists. Otherwise it parses the file with
         * ApiConfig's Gson rather than the AppUtils one used by save.
         */
        fun load(): Profile? {
            if (FileUtils.fileExists("Profile")) {
                return ApiConfig.getGson().fromJson(
                    FileUtils.readFile("Profile"),
                    Profile::class.java
                )
            }

            return null
        }
    }
}
