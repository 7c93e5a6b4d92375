/*
 * Holds either an error or a value. Each case fixes the other type parameter to Nothing, so
 * covariance lets Failure(e) fit any Response<E, T>.
 */
package fr.torralio.capping.internal.utils.functional

internal sealed class Response<out FAILURE, out SUCCESS> {

    data class Failure<out FAILURE> constructor(val error: FAILURE) : Response<FAILURE, Nothing>()

    data class Success<out SUCCESS> constructor(val data: SUCCESS) : Response<Nothing, SUCCESS>()

    fun isSuccess() = this is Success<SUCCESS>

    val isFailure get() = this is Failure<FAILURE>

}
