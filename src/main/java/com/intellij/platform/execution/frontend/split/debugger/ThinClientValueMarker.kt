/*
 * Assigns integer markers to thin-client debugger values and forwards each mark or unmark request
 * to the value's remote model as a task tied to the given lifetime. The counter belongs to this
 * provider instance, and the marker is stored on the value before the remote task finishes.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.xdebugger.frame.XValueMarkerProvider
import com.jetbrains.rd.platform.util.toPromise
import com.jetbrains.rd.util.lifetime.Lifetime
import org.jetbrains.concurrency.Promise

internal class ThinClientValueMarker(val lifetime: Lifetime) : XValueMarkerProvider<ThinClientNamedValue, Int>(ThinClientNamedValue::class.java) {
  private var nextMarker = 0

  override fun canMark(value: ThinClientNamedValue): Boolean {
    return value.canMark
  }

  override fun getMarker(value: ThinClientNamedValue): Int? {
    return value.marker
  }

  override fun markValueAsync(value: ThinClientNamedValue): Promise<Int> {
    // Markers start at 0 and go up by one per call, so the third mark gets 2; unmarking never
    // frees a number for reuse.
    val i = nextMarker++
    value.marker = i
    // The promise resolves to the same number i once the remote markValue task succeeds.
    return value.model.markValue.start(this@ThinClientValueMarker.lifetime, i).toPromise(this@ThinClientValueMarker.lifetime).then { _: Unit -> i }
  }

  override fun unmarkValueAsync(value: ThinClientNamedValue, marker: Int): Promise<Any?> {
    value.marker = null
    return value.model.unmarkValue.start(this@ThinClientValueMarker.lifetime, marker).toPromise(this@ThinClientValueMarker.lifetime)
  }
}
