package fr.torralio.capping.internal.utils.functional

/**
 * Base family error class.
 */
sealed class Failure : Throwable() {
    /**
     * Generic Error.
     */
    open class Error(
        val code: Int? = null,
        val titleMessage: String? = null,
        val errorMessage: String? = null,
        override val cause: Throwable? = null,
    ) : Failure()

    /**
     * No result error.
     */
    open class ErrorEmpty : Error()

    /**
     * Extend this class for features specific failures.
     */
    abstract class FeatureFailure : Error()
    /**
     * Like ErrorEmpty, these subtypes set no code or message; only the subtype tells them apart.
     */
    open class NetworkConnection : Error()
    open class ServerError : Error()
}
