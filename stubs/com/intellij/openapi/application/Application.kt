// Stand-in for the host IDE's application object: only the members this code calls.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager

class Application internal constructor() : ComponentManager("applicationService") {
  val messageBus: com.intellij.util.messages.MessageBus by lazy {
    com.intellij.util.messages.MessageBus().apply {
      for (listener in com.intellij.openapi.extensions.PluginDescriptor.applicationListeners) {
        val topic = Class.forName(listener.getValue("topic"))
        add(com.intellij.util.messages.Topic(topic.name, topic), instantiate(Class.forName(listener.getValue("class"))))
      }
    }
  }

  val isUnitTestMode: Boolean get() = System.getProperty("stub.unit.test.mode") != null

  /** Write actions run inline. */
  fun runWriteAction(action: Runnable) = action.run()

  /** Every extension point is there: its extensions are those of plugin.xml, maybe none. */
  fun getExtensionArea(): com.intellij.openapi.extensions.ExtensionsArea = com.intellij.openapi.extensions.ExtensionsArea

  /** There is no UI thread to wait for: [runnable] runs at once. */
  fun invokeLater(runnable: Runnable) = runnable.run()

  /** There is no UI thread to wait for: [runnable] runs at once unless [expired]. */
  fun invokeLater(runnable: Runnable, expired: com.intellij.openapi.util.Condition<*>) {
    @Suppress("UNCHECKED_CAST")
    if (!(expired as com.intellij.openapi.util.Condition<Any?>).value(null)) runnable.run()
  }

  /** Checks nothing: there is no dispatch thread. */
  fun assertIsNonDispatchThread() {}

  /**
   * Runs on the common ForkJoin pool here, not on the IDE's pooled threads.
   */
  fun executeOnPooledThread(action: Runnable): java.util.concurrent.Future<*> =
    java.util.concurrent.CompletableFuture.runAsync(action)
}

object ApplicationManager {
  private val app by lazy { Application() }

  @JvmStatic
  fun getApplication(): Application = app
}
