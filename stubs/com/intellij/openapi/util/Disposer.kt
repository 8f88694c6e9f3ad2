// Stand-in for the host IDE's disposer tree: only the members this code calls.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.concurrent.ConcurrentHashMap

object Disposer {
  private val children = ConcurrentHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = ConcurrentHashMap.newKeySet<Disposable>()

  /**
   * Unlike the host IDE's Disposer, registering a child under an already disposed parent does not
   * throw here.
   */
  @JvmStatic
  fun register(parent: Disposable, child: Disposable) {
    children.computeIfAbsent(parent) { java.util.concurrent.CopyOnWriteArrayList() }.add(child)
  }

  @JvmStatic
  fun newDisposable(parent: Disposable, debugName: String): Disposable = object : Disposable { override fun dispose() {} }.also { register(parent, it) }

  @JvmStatic
  fun dispose(disposable: Disposable) {
    if (!disposed.add(disposable)) return
    children.remove(disposable)?.asReversed()?.forEach { dispose(it) }
    disposable.dispose()
  }
}
