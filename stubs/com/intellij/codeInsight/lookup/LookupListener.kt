// Stand-in for the host IDE's lookup listener and event: only the members this code calls. No lookup is shown here.
package com.intellij.codeInsight.lookup

interface LookupListener {
  fun lookupCanceled(event: LookupEvent) {}
}

class LookupEvent(val items: List<LookupElement>)
