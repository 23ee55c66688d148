/*
 * Shop record; all defaults allow a no-argument constructor.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

data class ShopItem(
    var active_status : String = "",
    var id_shop : Int = 0,
    var desc : String = "",
    var lat : Double = 0.0,
    var lon : Double = 0.0
)
