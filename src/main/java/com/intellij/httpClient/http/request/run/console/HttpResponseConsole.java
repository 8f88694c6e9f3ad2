package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.httpClient.execution.common.CommonClientRequest;
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRunBlock;
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult;
import com.intellij.httpClient.http.request.run.info.HttpRunRequestInfo;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.SmartPsiElementPointer;
import kotlinx.coroutines.CoroutineScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * The console of a run: it is told when requests and run blocks start and end, and shows each response, error and
 * authorization log. Requests are told apart by their ids.
 */
public interface HttpResponseConsole extends Disposable {
  /** Finishes the setup right before the first request runs. */
  void lateInitialize();

  /**
   * Holds the info of the request the console shows next.
   */
  void setRequest(@NotNull HttpRunRequestInfo request);

  /** A request with [size] stages (the response, and the response handler if any) starts. */
  void onRequestStart(@NotNull String id, int size, @NotNull SmartPsiElementPointer<HttpRequest> request);

  /**
   * Ends the request started under the same id by onRequestStart.
   */
  void onRequestEnd(@NotNull String id);

  /**
   * Reported in place of a result; message may be null when there is no reason to show.
   */
  void onRequestIgnored(@NotNull String id, @Nullable String message);

  /**
   * Run ids pair onRunStart with onRunEnd, as request ids pair the request calls.
   */
  void onRunStart(@NotNull String id, @NotNull SmartPsiElementPointer<HttpRunBlock> runBlock);

  void onRunEnd(@NotNull String id, @NotNull SmartPsiElementPointer<HttpRunBlock> runBlock);

  /** [onFinishPrinting] runs once the response of the current request is printed. */
  void setOnFinishPrintingCallback(@Nullable Runnable onFinishPrinting);

  /** The response arrived; it is printed once its file is known, see {@link #onResponseFileCreated}. */
  void setResponse(@NotNull String id, @NotNull HttpResponsePresentation response, @Nullable FileType fileType);

  /**
   * id is null for an error that belongs to no single request, as when a run block fails.
   */
  void setErrorResponse(@Nullable String id, @NotNull HttpResponsePresentation response);

  /**
   * Completes setResponse for the same id; responseFile may be null.
   */
  void onResponseFileCreated(@NotNull String id, @Nullable HttpRequestResponseFileResult responseFile);

  /**
   * Whether the printed request line includes its HTTP method.
   */
  boolean showRequestMethod();

  /** Keeps [request] as it was sent, for the console to show. */
  default void addToHistory(@NotNull CommonClientRequest request) {}

  void notifyAboutAuthorization(@NotNull List<AuthFlowLogEntry> authFlowLogEntries);

  CoroutineScope getCoroutineScope();

  @NotNull ConsoleView getConsole();

  @Nullable HttpResponseOutputAdapter getResponseHandlerPrinter();

  @Nullable HttpResponseOutputAdapter getPreRequestHandlerPrinter();

  @Nullable HttpResponseOutputAdapter getResponseHandlerTestPrinter();
}
