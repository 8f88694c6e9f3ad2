// Stand-in for the host IDE's protocol connection to the back end: only the members this code calls. One connection
// for the application; its extension models are created on first use.
package com.jetbrains.rd.framework

/**
 * In rd this is an interface with one protocol per connection; here one object serves the whole
 * process.
 */
object IProtocol {
  private val extensions = java.util.concurrent.ConcurrentHashMap<Class<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getOrCreateExtension(modelClass: Class<T>): T =
    extensions.computeIfAbsent(modelClass) { modelClass.getConstructor().newInstance() } as T
}
