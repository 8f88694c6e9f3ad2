/*
 * Presents HTTP client request runs as a test tree in a test runner console, printing each run
 * block, request and response as test suites and tests through one shared output adapter. The
 * constructor builds console properties that copy the given ones and add a toggle, creates the
 * console, attaches it to the process handler, and ties this object's disposal to the console.
 * onRequestStart clears a queue of deferred actions; printers from the response handler getters
 * may hand actions to that queue, and onRequestEnd runs them before closing the request suite.
 * setResponse stores a presentation by id and opens its test, and onResponseFileCreated removes
 * it, prints it and closes that test. dispose cancels the coroutine scope.
 */
package com.intellij.httpClient.http.request.run.test;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.SMCustomMessagesParsing;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpClientCoroutinesServiceKt;
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRunBlock;
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler;
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager;
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult;
import com.intellij.httpClient.http.request.run.console.HttpRequestErrorFileFilter;
import com.intellij.httpClient.http.request.run.console.HttpRequestErrorFixFilter;
import com.intellij.httpClient.http.request.run.console.HttpResponseConsole;
import com.intellij.httpClient.http.request.run.console.HttpResponseFileFilter;
import com.intellij.httpClient.http.request.run.console.HttpResponseOutputAdapter;
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation;
import com.intellij.httpClient.http.request.run.info.HttpRunRequestInfo;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.config.BooleanProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JComponent;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnstableApiUsage")
public final class HttpMultiResponseConsole implements HttpResponseConsole {
  /**
   * Suffix that toRequestTestName adds to a request id, so "abc" becomes the test name
   * "abc.Response" and differs from the request suite name.
   */
  private static final String RESPONSE_GROUP_NAME = "Response";
  /**
   * Accepts every file type; passed as the filter argument whenever a response presentation is
   * printed.
   */
  private static final Predicate<FileType> ALWAYS_TRUE = (t) -> true;

  /**
   * The toggle writes this property on the console properties, but showRequestMethod returns the
   * value read once in the constructor, so this console keeps its starting value.
   */
  static final BooleanProperty SHOW_REQUEST_METHOD = new BooleanProperty("showRequestMethod", true);
  
  private final Project myProject;
  private final HttpClientRequestProcessHandler myHandler;
  private final SMTRunnerConsoleView myConsole;
  private final HttpResponseOutputAdapter myResponsePrinter;
  /**
   * Responses waiting for their response file, keyed by request id; setResponse fills it and
   * onResponseFileCreated drains it.
   */
  private final Map<String, HttpResponsePresentation> myRequestResults = new HashMap<>();
  /**
   * Run after a response has been printed; may be null, in which case nothing extra runs.
   */
  private @Nullable Runnable myOnFinishedRunnable;
  private final boolean myShowRequestMethods;
  
  // Actions delayed until the current request ends
  private final RequestFinishedQueue myRequestFinishedQueue = new RequestFinishedQueue();
  /**
   * Either the scope given to the constructor or the project's HTTP client scope; cancelled in
   * dispose.
   */
  private final CoroutineScope myScopeKt;

  public HttpMultiResponseConsole(@NotNull Project project,
                                  @NotNull SMTRunnerConsoleProperties properties,
                                  @NotNull HttpClientRequestProcessHandler handler,
                                  @Nullable CoroutineScope scope) {
    myProject = project;
    myHandler = handler;

    // Local class that captures the constructor's properties to copy their project, configuration,
    // framework name and executor, and adds custom message parsing, an extra toggle action and a
    // test locator.
    class MyProperties extends SMTRunnerConsoleProperties implements SMCustomMessagesParsing {

      MyProperties() {
        super(properties.getProject(), properties.getConfiguration(), properties.getTestFrameworkName(), properties.getExecutor());
      }

      @Override
      public OutputToGeneralTestEventsConverter createTestEventsConverter(@NotNull String testFrameworkName,
                                                                          @NotNull TestConsoleProperties consoleProperties) {
        // The last argument is the negation of isIdBasedTestTree, so it flips with the tree mode.
        return new OutputToGeneralTestEventsConverter(testFrameworkName, true, false, !isIdBasedTestTree());
      }

      @Override
      public void appendAdditionalActions(DefaultActionGroup actionGroup, JComponent parent, TestConsoleProperties target) {
        super.appendAdditionalActions(actionGroup, parent, target);

        actionGroup.add(new Separator());
        // Toggle placed after a separator; it reads and writes SHOW_REQUEST_METHOD on this
        // properties instance.
        actionGroup.add(new ToggleAction(RestClientBundle.message("http.request.show.request.methods.toggle.text")) {

          @Override
          public @NotNull ActionUpdateThread getActionUpdateThread() {
            // Action updates run on a background thread.
            return ActionUpdateThread.BGT;
          }

          @Override
          public boolean isSelected(@NotNull AnActionEvent e) {
            return SHOW_REQUEST_METHOD.value(MyProperties.this);
          }

          @Override
          public void setSelected(@NotNull AnActionEvent e, boolean state) {
            SHOW_REQUEST_METHOD.set(MyProperties.this, state);
          }
        });
      }

      @Override
      public @Nullable SMTestLocator getTestLocator() {
        return new HttpClientTestLocator();
      }
    }

    MyProperties myProperties = new MyProperties();
    // Passed tests stay visible, so successful requests remain in the tree.
    TestConsoleProperties.HIDE_PASSED_TESTS.set(myProperties, false);
    myConsole = SMTestRunnerConnectionUtil.createConsole(myProperties);

    // Connects the console to the handler so the test events printed through it become tree nodes.
    myConsole.attachToProcess(handler);
    myConsole.getResultsViewer().getTestsRootNode().setPresentation(RestClientBundle.message("rest.client.request.run.test.console.root"));
    
    // All test events and response text go through this adapter, which writes to the handler and
    // is given the results viewer and console.
    myResponsePrinter = HttpResponseOutputAdapter.createTest(handler, HttpClientTestViewInfo.Companion.create(myConsole.getResultsViewer(), myConsole.getConsole()));
    myResponsePrinter.print("\n");

    myShowRequestMethods = SHOW_REQUEST_METHOD.value(myProperties);

    // When the process terminates, the root node is selected so the whole run is shown.
    myHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        myConsole.getResultsViewer().selectAndNotify(myConsole.getResultsViewer().getRoot());
      }
    });
    myScopeKt = scope == null ? HttpClientCoroutinesServiceKt.httpClientScope(myProject) : scope;
    // Disposing the console disposes this object, which in turn cancels the coroutine scope.
    Disposer.register(myConsole, this);
  }

  @Override
  public void lateInitialize() {
    // Ensures that log file will be created for test run
    HttpRequestHistoryManager.getInstance(myProject).ensureLogFileExists();

    // Each line printed to the console passes through these three message filters.
    myConsole.addMessageFilter(new HttpResponseFileFilter(myProject));
    myConsole.addMessageFilter(HttpRequestErrorFileFilter.getInstance(myProject));
    myConsole.addMessageFilter(new HttpRequestErrorFixFilter());
  }

  @Override
  public void notifyAboutAuthorization(@NotNull List<AuthFlowLogEntry> authFlowLogEntries) {
    HttpMultipleResponseAuthPrintingKt.printAuthLogAsTests(myProject, myResponsePrinter, authFlowLogEntries);
  }

  @Override
  public void onRequestStart(@NotNull String id, int size, 
                             @NotNull SmartPsiElementPointer<HttpRequest> request) {
    // Logs an assertion failure unless the handler has already been notified of start.
    assertStarted();

    String location = HttpClientTestLocations.getRequestLocationHint(request);

    // Drops deferred actions left from a request that never reached onRequestEnd, so they do not
    // run for this one.
    myRequestFinishedQueue.clear();
    HttpClientTestUtil.printSuiteStart(myResponsePrinter, id, size, location);
  }

  @Override
  public void setRequest(@NotNull HttpRunRequestInfo request) {
    // Wraps the request block in a one-child suite named "Request"; the finally block closes the
    // suite even if addRequestBlock throws, keeping start and end events paired.
    HttpClientTestUtil.printSuiteStart(myResponsePrinter, "Request", 1);
    try {
      myResponsePrinter.addRequestBlock(request);
    } finally {
      HttpClientTestUtil.printSuiteEnd(myResponsePrinter, "Request");
    }
  }

  @Override
  public CoroutineScope getCoroutineScope() {
    return myScopeKt;
  }

  @Override
  public void onRequestEnd(@NotNull String id) {
    // Prints events that should be delayed till response content is generated
    myResponsePrinter.print("\n", ConsoleViewContentType.NORMAL_OUTPUT);
    // Deferred output is run here, framed by a newline on each side, before the request suite
    // ends.
    myRequestFinishedQueue.flush();
    myResponsePrinter.print("\n", ConsoleViewContentType.NORMAL_OUTPUT);

    HttpClientTestUtil.printSuiteEnd(myResponsePrinter, id);
  }

  @Override
  public void onRunStart(@NotNull String id, @NotNull SmartPsiElementPointer<HttpRunBlock> runBlock) {
    // The location hint reads the run block's PSI, which needs a read action.
    String location = ReadAction.compute(() -> HttpClientTestLocations.getRunLocationHint(runBlock));

    // onRunEnd builds the same "RUN " + id name, so an id of "2" opens and closes the suite "RUN
    // 2".
    String name = "RUN " + id;
    HttpClientTestUtil.printSuiteStart(myResponsePrinter, name, 1, location);
  }

  @Override
  public void onRunEnd(@NotNull String id, @NotNull SmartPsiElementPointer<HttpRunBlock> runBlock) {
    String name = "RUN " + id;
    HttpClientTestUtil.printSuiteEnd(myResponsePrinter, name);
  }

  @Override
  public void onRequestIgnored(@NotNull String id, @Nullable String message) {
    assertStarted();
    // An ignored request is shown as a test that starts, is marked ignored with the optional
    // message, and ends with a duration of 0.
    myResponsePrinter.printStart(id);
    HttpClientTestUtil.printTestIgnored(myResponsePrinter, id, message);
    myResponsePrinter.printEnd(id, 0L);
  }

  private void assertStarted() {
    HttpResponseTestAdapter.LOG.assertTrue(myHandler.isStartNotified(), 
                                           "This method must be used only for started process. Use `HttpClientRequestProcessHandler.getStartDeferred`");
  }

  @Override
  public void setOnFinishPrintingCallback(@Nullable Runnable onFinishedPrinting) {
    myOnFinishedRunnable = onFinishedPrinting;
  }

  @Override
  public void setResponse(@NotNull String id, @NotNull HttpResponsePresentation response, @Nullable FileType fileType) {
    // A second call for the same id replaces the stored presentation; the test opened here is
    // closed in onResponseFileCreated.
    myRequestResults.put(id, response);
    myResponsePrinter.printStart(toRequestTestName(id));
  }

  @Override
  public void setErrorResponse(@Nullable String id, @NotNull HttpResponsePresentation response) {
    // For a null or empty id nothing is stored and no test is opened, but the response is still
    // printed below.
    if (StringUtil.isNotEmpty(id)) {
      setResponse(id, response, PlainTextFileType.INSTANCE);
    }
    // The finish callback is passed straight to printing, with no response file.
    response.print(myProject, myResponsePrinter, null, PlainTextFileType.INSTANCE, ALWAYS_TRUE, null, myOnFinishedRunnable);

    if (id != null) {
      myResponsePrinter.printEnd(toRequestTestName(id), 0L);
    }
  }

  @Override 
  public void onResponseFileCreated(@NotNull String id, @Nullable HttpRequestResponseFileResult responseFile) {
    // Ids with no pending response are ignored, so a repeated call for the same id prints nothing.
    if (myRequestResults.containsKey(id)) {
      HttpResponsePresentation presentation = myRequestResults.remove(id);
      // The test is closed with the stored execution time, and the finish callback runs, only once
      // printing reports completion.
      presentation.print(myProject, myResponsePrinter, responseFile, PlainTextFileType.INSTANCE, ALWAYS_TRUE, null, () -> {
        myResponsePrinter.printEnd(toRequestTestName(id), presentation.getExecutionTime());
        if (myOnFinishedRunnable != null) {
          myOnFinishedRunnable.run();
        }
      });
      myResponsePrinter.print("\n", ConsoleViewContentType.NORMAL_OUTPUT);
    }
  }

  @Override
  public void dispose() {
    CoroutineScopeKt.cancel(myScopeKt, null);
  }

  private static String toRequestTestName(@NotNull String url) {
    // Used by setResponse, setErrorResponse and onResponseFileCreated so the name used to start a
    // response test matches the one used to end it.
    return StringUtil.notNullize(url) + "." + RESPONSE_GROUP_NAME;
  }

  @Override
  public @NotNull ConsoleView getConsole() {
    //noinspection DataFlowIssue: Because `myConsole` is created in constructor
    return myConsole;
  }

  @Override
  public HttpResponseOutputAdapter getResponseHandlerPrinter() {
    // Output from response handlers may be deferred into the queue and printed only when
    // onRequestEnd flushes it.
    return myResponsePrinter.delayedIfNeeded(myRequestFinishedQueue::add);
  }

  @Override
  public @NotNull HttpResponseOutputAdapter getPreRequestHandlerPrinter() {
    //noinspection DataFlowIssue: Because `myResponsePrinter` is created in constructor
    return myResponsePrinter;
  }

  @Override
  public HttpResponseOutputAdapter getResponseHandlerTestPrinter() {
    // Same delaying printer as getResponseHandlerPrinter, sharing the one queue.
    return myResponsePrinter.delayedIfNeeded(myRequestFinishedQueue::add);
  }

  @Override
  public boolean showRequestMethod() {
    // Value captured in the constructor; toggling the action later does not change it.
    return myShowRequestMethods;
  }

  /**
   * Actions collected during one request and run in the order they were added when that request
   * ends.
   */
  private static class RequestFinishedQueue {
    private final ArrayList<Runnable> myQueue = new ArrayList<>();

    void add(@NotNull Runnable action) {
      myQueue.add(action);
    }
    
    void flush() {
      for (Runnable action : myQueue) {
        action.run();
      }
      // Emptied after running so the next request starts with no actions.
      clear();
    }
    
    void clear() {
      myQueue.clear();
    }
  }
}
