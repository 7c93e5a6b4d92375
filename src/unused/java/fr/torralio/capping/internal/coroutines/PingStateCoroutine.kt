package fr.torralio.capping.internal.coroutines

import fr.torralio.capping.internal.CappingManagerImpl
import fr.torralio.capping.internal.State
import kotlinx.coroutines.delay

/**
 * Waits delayMs, then pings. If the state is no longer Ping, the mismatch is only logged, and ping
 * still runs.
 */
internal suspend fun CappingManagerImpl.PingStateCoroutine(delayMs: Long, state: State) {
    // Wait
    delay(delayMs)

    // Verify if we are still in the same state after delay
    if (getState() !is State.Ping) {
        val e = IllegalStateException("Error - Current state (${getState()}) is different from the state of the coroutine ($state)")
        logException(e)
        log("Error - Current state (${getState()}) is different from the state of the coroutine ($state)")
    }

    // Ping
    ping()
}
