package com.intellij.httpClient.http.request.environment

import java.nio.file.Path
import java.nio.file.Paths

/**
 * Yields the path itself, then the path resolved against each of the configuration's resolve hints.
 */
@Suppress("FunctionName")
internal fun SslConfigurationJsonObjectToExistingPathPathsClosure(
  toExistingPath: String,
  configuration: SslConfigurationJsonObject,
): suspend SequenceScope<Path>.() -> Unit = {
  // The unresolved path always comes first, so it wins over any hint-based candidate.
  yield(Paths.get(toExistingPath))
  // Hints are tried in their listed order; each one yields a candidate whether or not it exists.
  yieldAll(configuration.pathResolveHints.map {
    Paths.get(it).resolve(toExistingPath)
  })
}
