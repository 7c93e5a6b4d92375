/*
 * Sends plain GET requests with OkHttp and reads JSON bodies for the capping API. The five call
 * methods are identical apart from their names. Each blocks the calling thread until the server
 * answers and throws IOException when the connection fails, leaving status checks to the caller.
 */
package fr.torralio.capping.internal.network

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class CappingNetworkService {

    /**
     * Read on every call, so replacing it affects all later requests.
     */
    var client: OkHttpClient = OkHttpClient()

    @Throws(IOException::class)
    fun hello(url: String): Response {
        val request = Request.Builder().url(url).build()
        return client.newCall(request).execute()
    }

    @Throws(IOException::class)
    fun ping(url: String): Response {
        val request = Request.Builder().url(url).build()
        return client.newCall(request).execute()
    }

    @Throws(IOException::class)
    fun stayTuned(url: String): Response {
        val request = Request.Builder().url(url).build()
        return client.newCall(request).execute()
    }

    @Throws(IOException::class)
    fun bye(url: String): Response {
        val request = Request.Builder().url(url).build()
        return client.newCall(request).execute()
    }

    @Throws(IOException::class)
    fun event(url: String): Response {
        val request = Request.Builder().url(url).build()
        return client.newCall(request).execute()
    }

    @Throws(IOException::class)
    fun parseResponse(response: Response): JsonObject? {
        var jsonObject: JsonObject? = null
        val json = response.body?.string()
        if (json != null) {
            // Throws if the body is not valid JSON, or if it is a JSON array or primitive rather
            // than an object.
            jsonObject = JsonParser.parseString(json).asJsonObject
        }
        return jsonObject
    }
}
