package com.intellij.httpClient.http.request.environment

import java.nio.file.Path
import java.nio.file.Paths

/**
 * Yields the path itself, then the path resolved against each of the configuration's resolve hints.
 */
internal class SslConfigurationJsonObjectToExistingPathPathsClosure(
  private val toExistingPath: String,
  private val configuration: SslConfigurationJsonObject,
) : suspend SequenceScope<Path>.() -> Unit {
  override suspend fun invoke(scope: SequenceScope<Path>) {
    // The unresolved path always comes first, so it wins over any hint-based candidate.
    scope.yield(Paths.get(toExistingPath))
    // Hints are tried in their listed order; each one yields a candidate whether or not it exists.
    scope.yieldAll(configuration.pathResolveHints.map {
      Paths.get(it).resolve(toExistingPath)
    })
  }
}
