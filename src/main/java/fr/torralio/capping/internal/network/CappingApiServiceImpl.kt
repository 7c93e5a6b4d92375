/*
 * Implements CappingApiService by building each request URL from CappingConfiguration, sending it
 * through CappingNetworkService and turning the outcome into a Response. The four JSON calls
 * follow one path: require userId, build the URL, send it, reject a non-2xx status, parse the body
 * and require a "success" key. userId, tolerance and mode are mutable state read at each call, so
 * they must be set before calling. Any exception, whether from I/O or from parsing, is logged and
 * mapped to that method's catch-all code (10, 20, 30, 40 or 50).
 */
package fr.torralio.capping.internal.network

import android.util.Log
import com.google.gson.JsonObject
import fr.torralio.capping.internal.CappingConfiguration
import fr.torralio.capping.internal.CappingError
import fr.torralio.capping.internal.CappingMode
import fr.torralio.capping.internal.utils.functional.Response

internal class CappingApiServiceImpl(
    private val cappingNetworkService: CappingNetworkService,
    private val cappingConfiguration: CappingConfiguration
) : CappingApiService {

    /**
     * Stays null until a caller sets it. Until then, every call fails at once with its method's
     * missing-user code (11, 21, 31, 41 or 52) and never reaches the network.
     */
    override var userId: String? = null
    override var tolerance: Long = 0L
    override var mode: CappingMode = CappingMode.READING

    override suspend fun hello(determined: Boolean): Response<CappingError, JsonObject> {
        return try {
            // The return inside the elvis exits the whole function, not just the try expression,
            // so this failure skips the URL building and the request.
            val userId = userId ?: return Response.Failure(CappingError(11))
            val url = cappingConfiguration.helloUrl(determined, userId, tolerance, mode)
                ?: return Response.Failure(CappingError(13))
            val response = cappingNetworkService.hello(url)
            // isSuccessful covers HTTP statuses 200 to 299. Any other status gives code 105, which
            // every method shares.
            if (!response.isSuccessful) Response.Failure(CappingError(105))
            else {
                // A null here means the response had no body, which gives the shared code 103. A
                // body that is not a JSON object throws instead and lands in the catch as code 10.
                val json = cappingNetworkService.parseResponse(response)
                    ?: return Response.Failure(CappingError(103))
                // Only the presence of the key is checked, not its value, so a body such as
                // {"success": false} still returns Success.
                if (!json.has("success")) Response.Failure(CappingError(15))
                else Response.Success(json)
            }
        } catch (e: Exception) {
            Log.e("Capping", "Error", e)
            Response.Failure(CappingError(10))
        }
    }

    override suspend fun ping(): Response<CappingError, JsonObject> {
        return try {
            val userId = userId ?: return Response.Failure(CappingError(21))
            val url = cappingConfiguration.pingUrl(userId, tolerance, mode)
                ?: return Response.Failure(CappingError(23))
            val response = cappingNetworkService.ping(url)
            if (!response.isSuccessful) Response.Failure(CappingError(105))
            else {
                val json = cappingNetworkService.parseResponse(response)
                    ?: return Response.Failure(CappingError(103))
                if (!json.has("success")) Response.Failure(CappingError(25))
                else Response.Success(json)
            }
        } catch (e: Exception) {
            Log.e("Capping", "Error", e)
            Response.Failure(CappingError(20))
        }
    }

    override suspend fun stayTuned(): Response<CappingError, JsonObject> {
        return try {
            val userId = userId ?: return Response.Failure(CappingError(31))
            val url = cappingConfiguration.stayTunedUrl(userId, tolerance, mode)
                ?: return Response.Failure(CappingError(33))
            val response = cappingNetworkService.stayTuned(url)
            if (!response.isSuccessful) Response.Failure(CappingError(105))
            else {
                val json = cappingNetworkService.parseResponse(response)
                    ?: return Response.Failure(CappingError(103))
                if (!json.has("success")) Response.Failure(CappingError(35))
                else Response.Success(json)
            }
        } catch (e: Exception) {
            Log.e("Capping", "Error", e)
            Response.Failure(CappingError(30))
        }
    }

    override suspend fun bye(): Response<CappingError, JsonObject> {
        return try {
            val userId = userId ?: return Response.Failure(CappingError(41))
            val url = cappingConfiguration.byeUrl(userId, tolerance, mode)
                ?: return Response.Failure(CappingError(43))
            val response = cappingNetworkService.bye(url)
            if (!response.isSuccessful) Response.Failure(CappingError(105))
            else {
                val json = cappingNetworkService.parseResponse(response)
                    ?: return Response.Failure(CappingError(103))
                if (!json.has("success")) Response.Failure(CappingError(45))
                else Response.Success(json)
            }
        } catch (e: Exception) {
            Log.e("Capping", "Error", e)
            Response.Failure(CappingError(40))
        }
    }

    override suspend fun event(name: String): Response<CappingError, Unit> {
        return try {
            val userId = userId ?: return Response.Failure(CappingError(52))
            // Unlike the other calls, this one passes no tolerance and never reads the response
            // body; only the HTTP status decides the result.
            val url = cappingConfiguration.eventUrl(userId, mode, name)
                ?: return Response.Failure(CappingError(53))
            val response = cappingNetworkService.event(url)
            if (!response.isSuccessful) Response.Failure(CappingError(105))
            else Response.Success(Unit)
        } catch (e: Exception) {
            Log.e("Capping", "Error", e)
            Response.Failure(CappingError(50))
        }
    }
}
