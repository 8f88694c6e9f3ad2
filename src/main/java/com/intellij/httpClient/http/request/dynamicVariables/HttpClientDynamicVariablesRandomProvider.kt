/*
 * Supplies the Random behind every dynamic-variable generator: the calling thread's
 * ThreadLocalRandom by default, or a generator injected by tests until its parent disposable is
 * disposed.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import org.jetbrains.annotations.TestOnly

object HttpClientDynamicVariablesRandomProvider {
  private var userDefined: Random? = null
  private val default: Random
    get() = ThreadLocalRandom.current()

  internal val random: Random
    get() = userDefined ?: default

  @TestOnly
  fun provideRandom(generator: Random, parentDisposable: Disposable) {
    Disposer.register(parentDisposable) { userDefined = null }
    userDefined = generator
  }
}
