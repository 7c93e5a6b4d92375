/*
 * Declares the calls the capping client makes to its server: four requests that return the parsed
 * JSON and an event call that returns nothing, each wrapped in a Response that carries a
 * CappingError on failure.
 */
package fr.torralio.capping.internal.network

import com.google.gson.JsonObject
import fr.torralio.capping.internal.CappingError
import fr.torralio.capping.internal.CappingMode
import fr.torralio.capping.internal.utils.functional.Response

internal interface CappingApiService {
    var userId: String?
    var tolerance: Long
    var mode: CappingMode

    suspend fun hello(determined: Boolean): Response<CappingError, JsonObject>
    suspend fun ping(): Response<CappingError, JsonObject>
    suspend fun stayTuned(): Response<CappingError, JsonObject>
    suspend fun bye(): Response<CappingError, JsonObject>
    suspend fun event(name: String): Response<CappingError, Unit>
}
