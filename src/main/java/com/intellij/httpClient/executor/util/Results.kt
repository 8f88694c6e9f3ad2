/*
 * Helpers for PartialResult, which is an Error, a Success or a PartialSuccess carrying both a
 * result and an error; ConcreteResult is only Error or Success. The helpers mostly differ in
 * whether a PartialSuccess counts as its result, its error or both.
 */
package com.intellij.httpClient.executor.util

import com.intellij.httpClient.executor.util.PartialResult.ConcreteResult
import com.intellij.httpClient.executor.util.PartialResult.Error
import com.intellij.httpClient.executor.util.PartialResult.PartialSuccess
import com.intellij.httpClient.executor.util.PartialResult.Success

/**
 * One shared Success holding null serves every T, since null fits any nullable type.
 */
@Suppress("UNCHECKED_CAST")
fun <T> nullSuccess(): Success<T?> = NULL_SUCCESS as Success<T?>

/**
 * A PartialSuccess yields its result by default, or its error when partialSuccessAsSuccess is
 * false.
 */
fun <T> PartialResult<T, T>.get(partialSuccessAsSuccess: Boolean = true): T =
  when (this) {
    is Error -> this.error
    is Success -> this.result
    is PartialSuccess -> if (partialSuccessAsSuccess) {
      this.result
    }
    else {
      this.error
    }
  }

/**
 * A null result becomes an Error built by errorProvider, and an existing Error passes through
 * unchanged.
 */
inline fun <T, E> PartialResult<T, E>.nonNull(usePartialSuccessResult: Boolean = false, errorProvider: () -> E): PartialResult<T, E> {
  return when (this) {
    is Error -> this
    is Success -> if (result != null) this else errorProvider().toError()
    is PartialSuccess -> if (this.result != null) {
      this
    }
    else {
      // usePartialSuccessResult keeps the error the PartialSuccess already carries instead of
      // calling errorProvider.
      if (usePartialSuccessResult) this.error.toError() else errorProvider().toError()
    }
  }
}

inline fun <T : Any, E> ConcreteResult<T?, E>.nonNull(errorProvider: () -> E): ConcreteResult<T, E> =
  when (this) {
    is Error -> this
    is Success -> result?.let { Success(it) } ?: errorProvider().toError()
  }

/* partial result operations */

inline fun <TResult, TNewResult, TBaseError, TError : TBaseError> PartialResult<TResult, TError>.flatMap(mapper: (TResult) -> PartialResult<TNewResult, TBaseError>): PartialResult<TNewResult, TBaseError> =
  when (this) {
    is Error -> this
    is Success -> mapper(result)
    is PartialSuccess -> mapper(result)
  }

/**
 * An Error short-circuits, so mapper runs only on a Success; the new result's error type can widen
 * to TBaseError.
 */
inline fun <TResult, TNewResult, TBaseError, TError : TBaseError> ConcreteResult<TResult, TError>.flatMap(mapper: (TResult) -> ConcreteResult<TNewResult, TBaseError>): ConcreteResult<TNewResult, TBaseError> =
  when (this) {
    is Error -> this
    is Success -> mapper(result)
  }

/**
 * A null receiver and an Error both give null, and includePartial decides whether a PartialSuccess
 * counts.
 */
fun <T> PartialResult<T, *>?.unwrap(includePartial: Boolean = true): T? =
  when (this) {
    is Error -> null
    is Success -> result
    is PartialSuccess -> if (includePartial) result else null
    null -> null
  }

fun <T> PartialResult<*, T>?.unwrapError(includePartial: Boolean = true): T? =
  when (this) {
    is Error -> error
    is Success -> null
    is PartialSuccess -> if (includePartial) error else null
    null -> null
  }

/**
 * A PartialSuccess is added to both lists, so the two sizes can sum to more than the input count.
 */
fun <TResult, TError> Iterable<PartialResult<TResult, TError>>.partitionBySuccessAndErrors(): Pair<List<TResult>, List<TError>> {
  val success = mutableListOf<TResult>()
  val error = mutableListOf<TError>()

  with(this.iterator()) {
    forEach {
      when (it) {
        is Error -> error.add(it.error)
        is Success -> success.add(it.result)
        is PartialSuccess -> {
          error.add(it.error)
          success.add(it.result)
        }
      }
    }
  }

  return success to error
}

/**
 * Null results are dropped, so the list can be shorter than the input even when nothing failed.
 */
fun <T> Iterable<PartialResult<T, *>>.unwrapSuccess(): List<T> = this.mapNotNull { it.unwrap() }

fun <T : Any> Iterable<PartialResult<*, T>>.unwrapErrors(): List<T> = this.mapNotNull { it.unwrapError() }

fun <T> T.toSuccess(): Success<T> = Success(this)

fun <E> E.toError(): Error<E> = Error(this)

inline fun <T : Any, E> T?.toSuccessOr(errorProvider: () -> E): ConcreteResult<T, E> =
  if (this == null) Error(errorProvider()) else Success(this)

val ConcreteResult<*, *>.isSuccess: Boolean get() = this is Success<*>

/**
 * For an Error, block must supply a fallback value of the success type.
 */
inline fun <T, E> ConcreteResult<T, E>.whenError(block: (Error<E>) -> T): T =
  when (this) {
    is Error -> block(this)
    is Success -> this.result
  }

suspend fun <T, R, E> ConcreteResult<T, E>.mapSuspend(action: suspend (T) -> R): ConcreteResult<R, E> {
  return when (this) {
    is Error -> this
    is Success -> Success(action(this.result))
  }
}

/**
 * This goes through unwrap, so a PartialSuccess result also reaches successConsumer, but a null
 * result does not.
 */
inline fun <T, E, TSelf : PartialResult<T, E>> TSelf.onSuccess(successConsumer: (T) -> Unit): TSelf = apply { unwrap()?.let(successConsumer) }

/**
 * As with onSuccess, the error of a PartialSuccess is also passed to errorConsumer.
 */
inline fun <T, E, TSelf : PartialResult<T, E>> TSelf.onError(errorConsumer: (E) -> Unit): TSelf = apply { unwrapError()?.let(errorConsumer) }

private val NULL_SUCCESS = Success<Any?>(null)
