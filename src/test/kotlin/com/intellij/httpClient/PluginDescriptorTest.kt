/*
 * Checks that each implementation class PluginDescriptor reads from plugin.xml can be
 * instantiated: project services through a project on a fresh temp directory, every other
 * extension and every action through the application.
 */
package com.intellij.httpClient

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.Project
import org.junit.jupiter.api.Test
import java.nio.file.Files
import kotlin.test.assertTrue

class PluginDescriptorTest {
  @Test
  fun `every class that plugin xml names can be created`() {
    val project = Project(Files.createTempDirectory("project").toString())
    val application = ApplicationManager.getApplication()
    // Keeps the test from passing vacuously, as with no extensions read the loops would check
    // nothing.
    assertTrue(PluginDescriptor.allExtensions.isNotEmpty())
    for (element in PluginDescriptor.allExtensions) {
      val name = PluginDescriptor.implementationClass(element) ?: continue
      (if (element["ep"] == "com.intellij.projectService") project else application).instantiate(Class.forName(name))
    }
    for (action in PluginDescriptor.actions) {
      application.instantiate(Class.forName(action.getValue("class")))
    }
  }
}
