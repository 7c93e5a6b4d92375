/*
 * Sends bye through the API service; on failure it logs and reports the error, and a success needs
 * no further action.
 */
package fr.torralio.capping.internal.coroutines

import fr.torralio.capping.internal.CappingManagerImpl
import fr.torralio.capping.internal.utils.functional.Response

internal suspend fun CappingManagerImpl.ByeCoroutine() {
    // Bye
    when (val answerBye = apiService.bye()) {
        is Response.Failure -> {
            log("Bye failure: ${answerBye.error}")
            reportError(answerBye.error)
        }
        is Response.Success -> Unit
    }
}
