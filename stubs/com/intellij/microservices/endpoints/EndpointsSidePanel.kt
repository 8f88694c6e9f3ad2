// Stand-in for the host IDE's endpoints view side panels: only the members this code calls. The view creates a panel
// through each registered provider and, for the selected items, asks it whether it is available, then updates it.
package com.intellij.microservices.endpoints

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import javax.swing.JComponent

interface EndpointsSidePanel {
  val component: JComponent
  val title: String

  suspend fun isAvailable(selectedItems: List<EndpointsListItem>): Boolean

  fun selected(selectedItems: List<EndpointsListItem>)

  suspend fun update(selectedItems: List<EndpointsListItem>)
}

interface EndpointsSidePanelProvider {
  fun create(project: Project): EndpointsSidePanel

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<EndpointsSidePanelProvider> = ExtensionPointName("com.intellij.microservices.endpointsSidePanelProvider")
  }
}
