/*
 * Single-method callback that receives the new CappingLock on each lock change.
 */
package fr.torralio.capping.internal

interface CappingLockStatusListener {
    fun onLockChange(cappingLock: CappingLock)
}
