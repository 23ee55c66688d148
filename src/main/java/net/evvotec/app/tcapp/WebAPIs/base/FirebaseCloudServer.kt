package net.evvotec.app.tcapp.WebAPIs.base

/**
 * The Firebase Cloud Functions server (communities, program advertising).
 */
object FirebaseCloudServer {
    private const val URL_SERVER = "https://us-central1-YOUR_FIREBASE_PROJECT.cloudfunctions.net/"

    fun createService(): ServiceInterfaceFirebase =
            createRetrofitService(serverBaseUrl(URL_SERVER, "cloud"), ServiceInterfaceFirebase::class.java)
}
