// Stand-in for the host IDE's UI utilities: only the members this code calls.
package com.intellij.ui;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public final class BrowserHyperlinkListener implements HyperlinkListener {
  public static final BrowserHyperlinkListener INSTANCE = new BrowserHyperlinkListener();

  /**
   * Empty here; the IDE's listener opens an activated link in the browser.
   */
  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
  }
}
