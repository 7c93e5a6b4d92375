/*
 * Sends the error's localized description to each operation-failed listener whose reference still
 * yields one; null references are skipped.
 */
package fr.torralio.capping.internal.coroutines

import fr.torralio.capping.internal.CappingError
import fr.torralio.capping.internal.CappingManagerImpl

internal suspend fun CappingManagerImpl.OperationFailedNotifier(error: CappingError) {
    operationFailedListeners.forEach {
        reference ->
        reference.get()?.cappingOperationFailed(error.localizedDescription)
    }
}
