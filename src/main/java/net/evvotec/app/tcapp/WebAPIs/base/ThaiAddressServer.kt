/*
 * Builds a new address client on each call, against its own host or the override root's thai
 * folder.
 */
package net.evvotec.app.tcapp.WebAPIs.base

/**
 * The Thai address server: provinces, their cities (amphoe) and the cities' districts (tambon).
 */
object ThaiAddressServer {
    private const val URL_SERVER = "https://thaiaddress.example/"

    fun createThaiAddressService(): ThaiAddressInterface =
            createRetrofitService(WebAppServer.serverBaseUrl(URL_SERVER, "thai"), ThaiAddressInterface::class.java)
}
