/*
 * Lock state: Blocked carries a JSON result and Unblocked carries nothing. name gives a lowercase
 * label for each state.
 */
package fr.torralio.capping.internal

import com.google.gson.JsonObject

sealed class CappingLock {
    class Blocked(val cappingResult: JsonObject) : CappingLock()
    object Unblocked : CappingLock()

    val name: String
        get() = when (this) {
            is Blocked -> "blocked"
            is Unblocked -> "unblocked"
        }
}
