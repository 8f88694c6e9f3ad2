// Stand-in for the host IDE's console view wrapper: only the members this code calls.
package com.intellij.execution.console;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.JComponent;

public class ConsoleViewWrapperBase implements ConsoleView {
  private final ConsoleView myDelegate;

  public ConsoleViewWrapperBase(ConsoleView delegate) {
    myDelegate = delegate;
  }

  public ConsoleView getDelegate() {
    return myDelegate;
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    myDelegate.print(text, contentType);
  }

  @Override
  public void clear() {
    myDelegate.clear();
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    myDelegate.attachToProcess(processHandler);
  }

  @Override
  public void addMessageFilter(Filter filter) {
    myDelegate.addMessageFilter(filter);
  }

  @Override
  public AnAction[] createConsoleActions() {
    return myDelegate.createConsoleActions();
  }

  /** Places the console's tabs in the run's layout. */
  public void buildUi(RunnerLayoutUi ui) {
  }

  @Override
  public JComponent getComponent() {
    return myDelegate.getComponent();
  }

  public JComponent getPreferredFocusableComponent() {
    return getComponent();
  }

  @Override
  public void dispose() {
  }
}
