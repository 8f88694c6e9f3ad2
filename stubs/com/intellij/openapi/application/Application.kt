// Stand-in for the host IDE's application object: only the members this code calls.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager

class Application internal constructor() : ComponentManager("applicationService") {
  val isUnitTestMode: Boolean get() = System.getProperty("stub.unit.test.mode") != null
  val isHeadlessEnvironment: Boolean get() = true
}

object ApplicationManager {
  private val app by lazy { Application() }

  @JvmStatic
  fun getApplication(): Application = app
}
