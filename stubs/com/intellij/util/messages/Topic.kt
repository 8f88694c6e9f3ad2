// Stand-in for the host IDE's message bus: only the members this code calls. A published message reaches the
// listeners subscribed to its topic whose connection is not disposed, and the applicationListeners of plugin.xml
// declared for the topic's listener interface.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
  override fun toString(): String = displayName
}

class MessageBus {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun connect(): MessageBusConnection = MessageBusConnection(this)

  fun connect(parentDisposable: Disposable): MessageBusConnection = MessageBusConnection(this).also { Disposer.register(parentDisposable, it) }

  /** A listener of [topic] that hands each call to every subscriber of the topic. */
  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      if (method.declaringClass == Any::class.java) return@newProxyInstance null
      // Matches by listener class, not topic, unlike the host, so topics sharing an interface
      // share subscribers.
      subscribers.filter { it.first.listenerClass == topic.listenerClass }.forEach { method.invoke(it.second, *(args ?: emptyArray())) }
      null
    } as L

  internal fun add(topic: Topic<*>, listener: Any) = subscribers.add(topic to listener)

  internal fun remove(listener: Any) = subscribers.removeIf { it.second === listener }
}

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
  private val listeners = CopyOnWriteArrayList<Any>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    listeners += handler
    bus.add(topic, handler)
  }

  fun disconnect() = dispose()

  override fun dispose() {
    listeners.forEach { bus.remove(it) }
  }
}
