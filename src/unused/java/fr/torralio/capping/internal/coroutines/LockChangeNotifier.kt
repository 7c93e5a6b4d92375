/*
 * Tells each listener whose reference still returns an object the current lockStatus.
 */
package fr.torralio.capping.internal.coroutines

import fr.torralio.capping.internal.CappingManagerImpl

internal suspend fun CappingManagerImpl.LockChangeNotifier() {
    lockStatusListeners.forEach { reference -> reference.get()?.onLockChange(lockStatus) }
}
