package com.intellij.httpClient.executor.util

/**
 * A result that may hold a value, an error, or both (a value obtained despite an error).
 */
sealed interface PartialResult<out T, out E> {
  /** Either a value or an error, never both. */
  sealed interface ConcreteResult<out T, out E> : PartialResult<T, E> {
    /**
     * An Error passes through unchanged; its value type is Nothing, so it fits any R.
     */
    fun <R> map(mapper: (T) -> R): ConcreteResult<R, E> = when (this) {
      is Success -> Success(mapper(result))
      is Error -> this
    }

    fun <R> mapError(mapper: (E) -> R): ConcreteResult<T, R> = when (this) {
      is Success -> this
      is Error -> Error(mapper(error))
    }
  }

  /**
   * The error type is Nothing, so a Success fits any ConcreteResult<T, E>.
   */
  data class Success<out T>(val result: T) : ConcreteResult<T, Nothing>

  data class Error<out E>(val error: E) : ConcreteResult<Nothing, E>

  /**
   * Holds both, so it is not a ConcreteResult.
   */
  data class PartialSuccess<out T, out E>(val result: T, val error: E) : PartialResult<T, E>
}
