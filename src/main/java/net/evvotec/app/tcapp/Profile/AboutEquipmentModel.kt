/*
 * Holds one equipment entry's name, image URL and title, each nullable.
 */
package net.evvotec.app.tcapp.Profile

data class AboutEquipmentModel(
        var about_name : String? ,
        var url_image: String?,
        var about_title : String?
)
