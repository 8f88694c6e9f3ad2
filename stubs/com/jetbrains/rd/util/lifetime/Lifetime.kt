// Stand-in for the host IDE's protocol library (lifetimes): only the members this code calls.
// A lifetime runs its termination actions, newest first, once it is terminated; nested lifetimes end with their parent.
package com.jetbrains.rd.util.lifetime

import java.util.concurrent.CopyOnWriteArrayList

open class Lifetime internal constructor() {
  private val actions = CopyOnWriteArrayList<() -> Unit>()
  @Volatile var isAlive: Boolean = true
    internal set

  fun onTermination(action: () -> Unit) {
    if (!onTerminationIfAlive(action)) action()
  }

  /** Registers [action] only while alive; answers whether it was registered. */
  fun onTerminationIfAlive(action: () -> Unit): Boolean {
    synchronized(actions) {
      if (!isAlive) return false
      actions.add(action)
    }
    return true
  }

  fun createNested(): LifetimeDefinition = LifetimeDefinition().also { nested ->
    onTermination { nested.terminate() }
  }

  internal fun runActions() {
    val toRun = synchronized(actions) { isAlive = false; actions.toList().asReversed().also { actions.clear() } }
    toRun.forEach { it() }
  }

  companion object {
    @JvmField
    val Eternal: Lifetime = Lifetime()
  }
}

class LifetimeDefinition : Lifetime() {
  /** Ends this lifetime and everything nested in it; answers false when it had already ended. */
  fun terminate(supportsTerminationUnderExecuting: Boolean = false): Boolean {
    if (!isAlive) return false
    runActions()
    return true
  }
}

val Lifetime.isNotAlive: Boolean get() = !isAlive
