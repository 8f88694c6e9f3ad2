package com.intellij.httpClient.http.request.dynamicVariables

import kotlin.random.asKotlinRandom
import kotlin.random.nextInt
import kotlin.streams.asSequence

private val lowercaseLetters = ('a'..'z').toList()
internal val letters = lowercaseLetters + ('A'..'Z')
internal val lettersAndDigits = letters + ('0'..'9') + '_'
private val domains = listOf("com", "org", "nl", "cz", "de", "io", "cy", "us", "uk", "cn", "it")
private val hexadecimal = ('0'..'9').toList() + ('A'..'F')
private val userNameLength = 5..20
private val hostNameLength = 3..7

inline fun HttpClientDynamicVariableValue.ParameterValue.asKInteger() =
  (this as HttpClientDynamicVariableValue.ParameterValue.Integer).value

inline fun HttpClientDynamicVariableValue.ParameterValue.asKFloat() : Float =
  when(this) {
    is HttpClientDynamicVariableValue.ParameterValue.Float -> this.value
    is HttpClientDynamicVariableValue.ParameterValue.Integer -> this.value.toFloat()
    is HttpClientDynamicVariableValue.ParameterValue.Str -> error("Tried to get $this as Float")
  }

internal fun randomEmail(): String {
  val random = HttpClientDynamicVariablesRandomProvider.random.asKotlinRandom()
  val domain = domains.random(random)
  // Lengths are drawn from the closed ranges, e.g. 5..20 gives a user name of 5 to 20 characters.
  val userNameLength = random.nextInt(userNameLength)
  val hostNameLength = random.nextInt(hostNameLength)
  val userName = chooseNTimes(lettersAndDigits, userNameLength).collectString()
  // The host name uses letters only, while the user name may also contain digits and underscores.
  val hostName = chooseNTimes(letters, hostNameLength).collectString()
  return "$userName@$hostName.$domain"
}

internal fun randomHexadecimal(length: Int): String {
  val builder = StringBuilder()
  // Drawing from index 1 keeps '0' out of the first position; with length 4 a result looks like
  // "A03F".
  builder.append(hexadecimal[HttpClientDynamicVariablesRandomProvider.random.nextInt(1, hexadecimal.size)])  // do not allow 0 as first character
  // A length of one or less still yields the single leading character, never an empty string.
  if (length > 1) {
    for (c in chooseNTimes(hexadecimal, length - 1)) builder.append(c)
  }
  return builder.toString()
}

/**
 * Indices are drawn from 0 until list.size, so each one is a valid position; an empty list would
 * make the bound invalid.
 */
internal fun <T> chooseNTimes(list: List<T>, n: Int): Sequence<T> =
  HttpClientDynamicVariablesRandomProvider.random.ints(0, list.size)
                                                .asSequence()
                                                .take(n)
                                                .map { list[it] }

internal fun Sequence<Char>.collectString() = this.joinToString("") { it.toString() }
