package net.evvotec.app.tcapp.WebAPIs.base

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.JsonSerializer
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal fun <T> createRetrofitService(baseUrl: String, service: Class<T>): T =
        Retrofit.Builder()
                .baseUrl(baseUrl)
                // An org.json body is sent as its own JSON text, not as Gson's view of its fields.
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                        .registerTypeAdapter(JSONObject::class.java,
                                JsonSerializer<JSONObject> { src, _, _ -> JsonParser().parse(src.toString()) })
                        .create()))
                .build()
                .create(service)

/**
 * The app's web API server. Each call builds a new service, so it follows the current setting.
 */
object WebAppServer {
    private const val URL_SERVER = "https://api.tvapp.example/"

    /**
     * The one setting shared by every server (these objects, the TV guide's ServiceGenerator and
     * the media hosts): a system property holding a root such as "http://127.0.0.1:8765/". When it
     * is set, each server is reached at that root plus its own folder; when not, at its own host.
     */
    const val SERVER_URL_PROPERTY = "tcapp.server.url"

    @JvmStatic
    fun serverBaseUrl(defaultUrl: String, folder: String): String {
        val root = System.getProperty(SERVER_URL_PROPERTY)
        if (root.isNullOrEmpty()) return defaultUrl
        return (if (root.endsWith("/")) root else "$root/") + folder + "/"
    }

    fun createService(): ServiceInterface =
            createRetrofitService(serverBaseUrl(URL_SERVER, "webapp"), ServiceInterface::class.java)
}
