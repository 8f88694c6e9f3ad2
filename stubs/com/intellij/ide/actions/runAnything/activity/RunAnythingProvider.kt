// Stand-in for the host IDE's "Run Anything" box: only the members this code calls. The providers are the registered
// `runAnything.executionProvider` extensions; a typed command runs through the provider that matches it.
package com.intellij.ide.actions.runAnything.activity

import com.intellij.openapi.actionSystem.DataContext

interface RunAnythingProvider<V> {
  /** The values offered for the typed [pattern]. */
  fun getValues(dataContext: DataContext, pattern: String): Collection<V>

  /** The command that shows [value] in the box. */
  fun getCommand(value: V): String

  fun execute(dataContext: DataContext, value: V)

  /** The value whose command is [pattern], if any. */
  fun findMatchingValue(dataContext: DataContext, pattern: String): V? = getValues(dataContext, pattern).firstOrNull { getCommand(it) == pattern }
}
