// Stand-in for the host IDE's test tree view: only the members this code calls.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.testframework.sm.runner.SMTestProxy;

public class SMTestRunnerResultsForm {
  private final SMTestProxy.SMRootTestProxy myRoot = new SMTestProxy.SMRootTestProxy();

  public SMTestProxy.SMRootTestProxy getTestsRootNode() {
    return myRoot;
  }

  public SMTestProxy.SMRootTestProxy getRoot() {
    return myRoot;
  }

  /**
   * Selects nothing, unlike the host.
   */
  public void selectAndNotify(SMTestProxy proxy) {
  }
}
