// Stand-in for the host IDE's test-tree console: only the members this code calls. The text of the attached process
// goes through the console's test event parser: events build the tree, the rest is printed to the console. The tree
// itself is shown as it fills: a line with the state and name of each test, and of each suite that holds any, as it
// finishes, with a failure's message; a suite that holds a failed test is failed.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.testframework.sm.SMCustomMessagesParsing;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import java.util.Map;

public class SMTRunnerConsoleView implements ConsoleView {
  private final SMTRunnerConsoleProperties myProperties;
  private final ConsoleViewImpl myConsole;
  private final SMTestRunnerResultsForm myResultsViewer = new SMTestRunnerResultsForm();
  private SMTestProxy myCurrent = myResultsViewer.getRoot();

  public SMTRunnerConsoleView(SMTRunnerConsoleProperties properties) {
    myProperties = properties;
    myConsole = new ConsoleViewImpl(properties.getProject(), true);
  }

  public SMTestRunnerResultsForm getResultsViewer() {
    return myResultsViewer;
  }

  public ConsoleViewImpl getConsole() {
    return myConsole;
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    OutputToGeneralTestEventsConverter converter = myProperties instanceof SMCustomMessagesParsing parsing
                                                   ? parsing.createTestEventsConverter(myProperties.getTestFrameworkName(), myProperties)
                                                   : new OutputToGeneralTestEventsConverter(myProperties.getTestFrameworkName(), false, false, true);
    OutputToGeneralTestEventsConverter.Visitor visitor = new OutputToGeneralTestEventsConverter.Visitor() {
      @Override
      public void onEvent(String event, Map<String, String> attributes) {
        String name = attributes.get("name");
        synchronized (SMTRunnerConsoleView.this) {
          switch (event) {
            // Only these event names change the tree; any other event, such as testStdOut or
            // testCount, falls to the empty default, while the host's processor acts on them.
            case "testSuiteStarted", "testStarted" -> myCurrent = new SMTestProxy(name, myCurrent);
            case "testFailed" -> {
              myCurrent.setState("failed");
              myCurrent.setErrorMessage(attributes.get("message"));
            }
            case "testIgnored" -> myCurrent.setState("ignored");
            case "testFinished", "testSuiteFinished" -> {
              if (myCurrent.getParent() != null) {
                if (myCurrent.getState().equals("running")) {
                  boolean failed = myCurrent.getChildren().stream().anyMatch(child -> child.getState().equals("failed"));
                  myCurrent.setState(failed ? "failed" : "passed");
                }
                if (event.equals("testFinished") || !myCurrent.getChildren().isEmpty()) {
                  String error = myCurrent.getErrorMessage();
                  // The host shows results only in its tree; this stub also prints a line such as
                  // "[failed] testA: boom" to the console for each finished test and for each
                  // finished suite with children.
                  myConsole.print((myConsole.getText().endsWith("\n") ? "" : "\n") + "[" + myCurrent.getState() + "] " +
                                  myCurrent.getName() + (error == null ? "" : ": " + error) + "\n", ConsoleViewContentType.SYSTEM_OUTPUT);
                }
                myCurrent = myCurrent.getParent();
              }
            }
            default -> { }
          }
        }
      }

      @Override
      public void onOutput(String text) {
        synchronized (SMTRunnerConsoleView.this) {
          myCurrent.addOutput(text);
        }
        myConsole.print(text, ConsoleViewContentType.NORMAL_OUTPUT);
      }
    };
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        converter.process(event.getText(), visitor);
      }
    });
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    myConsole.print(text, contentType);
  }

  @Override
  public void clear() {
    myConsole.clear();
  }

  @Override
  public void addMessageFilter(Filter filter) {
    myConsole.addMessageFilter(filter);
  }

  @Override
  public AnAction[] createConsoleActions() {
    return AnAction.EMPTY_ARRAY;
  }

  @Override
  public JComponent getComponent() {
    return myConsole.getComponent();
  }

  @Override
  public void dispose() {
  }
}
