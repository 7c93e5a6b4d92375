/*
 * Receives the error message of each failed capping API request.
 */
package fr.torralio.capping.internal

/**
 * Listener for errors when calling the capping API endpoints
 */
interface CappingOperationFailedListener {
    fun cappingOperationFailed(localizedDescription: String)
}
