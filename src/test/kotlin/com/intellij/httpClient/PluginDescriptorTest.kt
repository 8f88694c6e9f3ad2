package com.intellij.httpClient

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.PluginDescriptor
import org.junit.jupiter.api.Test
import kotlin.test.assertTrue

class PluginDescriptorTest {
  @Test
  fun `every class that plugin xml names can be created`() {
    val classes = PluginDescriptor.allExtensions.mapNotNull { PluginDescriptor.implementationClass(it) } +
                  PluginDescriptor.actions.map { it.getValue("class") }
    assertTrue(classes.isNotEmpty())
    for (name in classes) {
      ApplicationManager.getApplication().instantiate(Class.forName(name))
    }
  }
}
