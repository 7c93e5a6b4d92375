/*
 * Contract for a capping session: user, tolerance, mode and flags, start and stop of a session,
 * event tracking, and listener registration. continueReading and the four listener methods have
 * empty default bodies, so implementations that do not override them ignore these calls.
 */
package fr.torralio.capping.internal

interface CappingManager {

    var userId: String
    var tolerance: Long
    var mode: CappingMode

    var active: Boolean
    var autoUnblock: Boolean

    fun startSession()

    fun trackEvent(cappingEvent: CappingEvent)

    fun continueReading() {}

    fun stopSession()

    fun attachListener(lockStatusListener: CappingLockStatusListener) {}
    fun detachListener(lockStatusListener: CappingLockStatusListener) {}

    fun attachOperationFailedListener(operationFailedListener: CappingOperationFailedListener) {}
    fun detachOperationFailedListener(operationFailedListener: CappingOperationFailedListener) {}
}
