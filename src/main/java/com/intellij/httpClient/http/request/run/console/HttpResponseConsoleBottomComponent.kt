package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.Disposable
import javax.swing.JComponent

/**
 * A panel a response shows below its console while the request runs, e.g. the input of a streaming request.
 */
interface HttpResponseConsoleBottomComponent : Disposable {
  /**
   * The Swing panel shown below the console while the request runs; disposing this component ends
   * its use.
   */
  val component: JComponent
}
