package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiFile
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the environments in a read action, caches them on the component and then shows the popup on the EDT
internal class HttpClientNotificationPanelV2EnvironmentChooserActionShowPopupAsyncClosure(
  private val component: JComponent,
  private val file: PsiFile,
  private val popupPresenter: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Environments are read inside a read action because resolving them touches PSI; caching them
    // on the component lets the popup read them without blocking the EDT.
    component.putClientProperty(HttpClientNotificationPanelV2SlowData.Cache, readAction {
      HttpClientNotificationPanelV2SlowData(HttpClientEnvironmentsProvider.provideEnvironments(file))
    })

    // The popup is Swing UI, so it must be shown on the EDT, and only after the cache property is
    // set.
    withContext(Dispatchers.EDT) {
      popupPresenter()
    }
  }
}
