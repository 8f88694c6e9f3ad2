// Stand-in for the host IDE's extension points at run time: only the members this code calls. Beside the
// extensions of plugin.xml it holds those registered while the program runs, each until its disposable is disposed,
// and tells its listeners of both.
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ExtensionPoint<T : Any> private constructor(private val name: ExtensionPointName<T>) {
  private val registered = CopyOnWriteArrayList<T>()
  private val listeners = CopyOnWriteArrayList<ExtensionPointListener<T>>()

  val extensionList: List<T> get() = name.extensionList + registered

  fun registerExtension(extension: T, parentDisposable: Disposable) {
    registered.add(extension)
    listeners.forEach { it.extensionAdded(extension, PluginDescriptor) }
    Disposer.register(parentDisposable, object : Disposable {
      override fun dispose() {
        if (registered.remove(extension)) listeners.forEach { it.extensionRemoved(extension, PluginDescriptor) }
      }
    })
  }

  fun addExtensionPointListener(listener: ExtensionPointListener<T>, invokeForLoadedExtensions: Boolean, parentDisposable: Disposable?) {
    listeners.add(listener)
    if (invokeForLoadedExtensions) extensionList.forEach { listener.extensionAdded(it, PluginDescriptor) }
    if (parentDisposable != null) Disposer.register(parentDisposable, object : Disposable {
      override fun dispose() {
        listeners.remove(listener)
      }
    })
  }

  companion object {
    private val points = ConcurrentHashMap<String, ExtensionPoint<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> of(name: ExtensionPointName<T>): ExtensionPoint<T> =
      points.computeIfAbsent(name.name) { ExtensionPoint(name) } as ExtensionPoint<T>
  }
}
