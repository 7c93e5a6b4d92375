/*
 * Helpers for composing Response values: wrappers for each case, a fold over both cases, and
 * chaining that runs the next step only on Success.
 */
@file:JvmName("ResponseKt")

package fr.torralio.capping.internal.utils.functional

// Function composition: applies this function, then f.
internal infix fun <A, B, C> ((A) -> B).andThen(f: (B) -> C): (A) -> C {
    // For example, g andThen h applied to x gives h(g(x)).
    return { f(this(it)) }
}

internal fun <FAILURE> failure(failure: FAILURE) = Response.Failure(failure)

internal fun <SUCCESS> success(success: SUCCESS) = Response.Success(success)

internal fun <T, FAILURE, SUCCESS> Response<FAILURE, SUCCESS>.either(
    fnL: (FAILURE) -> T,
    fnR: (SUCCESS) -> T
): T =
    when (this) {
        is Response.Failure -> fnL(error)
        is Response.Success -> fnR(data)
    }

internal fun <T, FAILURE, SUCCESS> Response<FAILURE, SUCCESS>.flatMap(fn: (SUCCESS) -> Response<FAILURE, T>): Response<FAILURE, T> =
    when (this) {
        is Response.Failure -> Response.Failure(error)
        is Response.Success -> fn(data)
    }

/**
 * Reuses flatMap by wrapping fn's result in Success, so Success(2).map { it * 3 } gives
 * Success(6), while a Failure passes through unchanged.
 */
internal fun <T, FAILURE, SUCCESS> Response<FAILURE, SUCCESS>.map(fn: (SUCCESS) -> T): Response<FAILURE, T> =
    this.flatMap(fn andThen ::success)
