package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupEvent
import com.intellij.codeInsight.lookup.LookupListener

/**
 * Follows the lookup items it was given: as a listener of a lookup, [canceled] becomes true once a lookup showing one
 * of them closes without a choice.
 */
internal class LookupItemsTracker : LookupListener {
  private val items = mutableSetOf<LookupElement>()
  var canceled: Boolean = false
    private set

  fun addTo(item: LookupElement) {
    items += item
  }

  override fun lookupCanceled(event: LookupEvent) {
    // Only lookups showing a tracked item count. Once set, the flag never goes back to false.
    if (event.items.any { it in items }) canceled = true
  }
}
