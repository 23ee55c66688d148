/*
 * Builds a fresh client on each call, against the Cloud Functions host or the override root's
 * cloud folder.
 */
package net.evvotec.app.tcapp.WebAPIs.base

/**
 * The Firebase Cloud Functions server (communities, program advertising).
 */
object FirebaseCloudServer {
    private const val URL_SERVER = "https://us-central1-YOUR_FIREBASE_PROJECT.cloudfunctions.net/"

    fun createService(): ServiceInterfaceFirebase {
        val url = WebAppServer.serverBaseUrl(URL_SERVER, "cloud")
        // Each interface gets its own Retrofit proxy on the same base URL, and the anonymous
        // object forwards every call to the matching proxy.
        return object : ServiceInterfaceFirebase,
                ServiceInterface by createRetrofitService(url, ServiceInterface::class.java),
                CloudFunctionsCalls by createRetrofitService(url, CloudFunctionsCalls::class.java) {}
    }
}
