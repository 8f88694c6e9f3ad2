package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.httpClient.execution.common.CommonClientResponse;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult;
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.HttpInplaceTextResponsePresentation;
import com.intellij.httpClient.http.request.run.console.single.HttpResponseFoldingModelFactory;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.SmartPsiElementPointer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Predicate;

/**
 * How a response, or the error that took its place, is printed in a console.
 */
public abstract class HttpResponsePresentation {
  /**
   * Prints the response to [printer]; [responseFile] is where it was saved, [fileType] the type its body is shown as.
   * [onFinishPrinting] runs once everything is printed.
   */
  public abstract void print(@NotNull Project project,
                             @NotNull HttpClientMessagePrinter printer,
                             @Nullable HttpRequestResponseFileResult responseFile,
                             @NotNull FileType fileType,
                             @NotNull Predicate<? super FileType> isValidFileType,
                             @Nullable HttpResponseFoldingModelFactory foldingModelFactory,
                             @Nullable Runnable onFinishPrinting);

  /** Whether the body can be shown as another file type. */
  public boolean canBeReformatted() {
    // The base cannot reformat; presentations with a text body override this.
    return false;
  }

  /** How long the request took, in milliseconds. */
  public long getExecutionTime() {
    // Zero when there is no measured time, e.g. for an error.
    return 0;
  }

  /**
   * The base reports empty; presentations with something to show override this.
   */
  public boolean isEmpty() {
    return true;
  }

  /** Whether the body can be opened in a preview. */
  public boolean previewCanBeOpened() {
    return false;
  }

  /** The body as text to copy when shown as [fileType]; null when there is none. */
  public @Nullable String getStringToCopy(@NotNull Project project, @NotNull FileType fileType) {
    return null;
  }

  /** A panel to show below the console while the response lasts; null for none. */
  public @Nullable HttpResponseConsoleBottomComponent provideResponseViewBottomComponent(@NotNull Project project) {
    return null;
  }

  /** An error in place of a response: its message. */
  public static @NotNull HttpResponsePresentation createErrorResponse(@NotNull String message) {
    // The error has no body or file, so responseFile, fileType and folding are ignored.
    return new HttpResponsePresentation() {
      @Override
      public void print(@NotNull Project project,
                        @NotNull HttpClientMessagePrinter printer,
                        @Nullable HttpRequestResponseFileResult responseFile,
                        @NotNull FileType fileType,
                        @NotNull Predicate<? super FileType> isValidFileType,
                        @Nullable HttpResponseFoldingModelFactory foldingModelFactory,
                        @Nullable Runnable onFinishPrinting) {
        // Ends with a newline, so the next output starts on its own line.
        printer.print(message + "\n", ConsoleViewContentType.ERROR_OUTPUT);
        // Nothing else is awaited, so onFinishPrinting runs right after the message.
        if (onFinishPrinting != null) onFinishPrinting.run();
      }

      @Override
      public boolean isEmpty() {
        // An error counts as content, so it is not shown as an empty response.
        return false;
      }

      @Override
      public @NotNull String getStringToCopy(@NotNull Project project, @NotNull FileType fileType) {
        // Copying an error gives its message, whatever the file type.
        return message;
      }
    };
  }

  /**
   * A response: with its body printed in the console when [inplace], otherwise with the header and the file it was
   * saved to. [withCookieJar] adds where its cookies are kept.
   */
  public static @NotNull HttpResponsePresentation createResponse(@NotNull CommonClientResponse response,
                                                                 @NotNull SmartPsiElementPointer<HttpRequest> request,
                                                                 boolean inplace,
                                                                 boolean withCookieJar) {
    // Both keep the request pointer, so later output can find the request that produced the
    // response.
    return inplace
           ? new HttpInplaceTextResponsePresentation(response, request, withCookieJar)
           : new HttpSucceedResponsePresentation(response, request, withCookieJar);
  }
}
