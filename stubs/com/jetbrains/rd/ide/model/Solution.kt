// Stand-in for the host IDE's per-project protocol model: only the members this code calls. An extension model is
// created on first use, and creating it hands it to the registered solutionExtListener extensions of its type, as the
// host does when the back end opens a model.
package com.jetbrains.rd.ide.model

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import java.lang.reflect.ParameterizedType

class Solution(private val lifetime: Lifetime, private val session: ClientProjectSession) {
  private val extensions = HashMap<Class<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getOrCreateExtension(modelClass: Class<T>): T {
    synchronized(extensions) { extensions[modelClass]?.let { return it as T } }
    val model = modelClass.getConstructor().newInstance()
    synchronized(extensions) { extensions[modelClass] = model }
    for (listener in LISTENERS.extensionList) {
      val type = listener.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>()
        .firstOrNull { it.rawType == SolutionExtListener::class.java }?.actualTypeArguments?.single()
      if (type == modelClass) (listener as SolutionExtListener<T>).extensionCreated(lifetime, session, model)
    }
    return model
  }

  companion object {
    private val LISTENERS = ExtensionPointName<SolutionExtListener<*>>("com.intellij.solutionExtListener")
  }
}
