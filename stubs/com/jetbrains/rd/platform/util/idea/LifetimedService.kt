// Stand-in for the host IDE's service with a lifetime: only the members this code calls.
package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

abstract class LifetimedService : Disposable {
  /** Ends when the service is disposed. */
  val serviceLifetime = LifetimeDefinition()

  override fun dispose() {
    serviceLifetime.terminate()
  }
}
