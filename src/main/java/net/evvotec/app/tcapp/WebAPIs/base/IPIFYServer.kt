/*
 * Builds a new GetMyIP client on each call, against the public host or the override root's ipify
 * folder.
 */
package net.evvotec.app.tcapp.WebAPIs.base

/**
 * The public-address service: answers {"ip": caller's address}.
 */
object IPIFYServer {
    private const val URL_SERVER = "https://api.ipify.org/"

    fun createService(): GetMyIP =
            createRetrofitService(WebAppServer.serverBaseUrl(URL_SERVER, "ipify"), GetMyIP::class.java)
}
