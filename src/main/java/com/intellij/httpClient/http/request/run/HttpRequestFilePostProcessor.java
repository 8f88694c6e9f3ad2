package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.concurrency.annotations.RequiresEdt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A post-processor that edits the file of the executed request once its response is saved; the edit is committed, so
 * the file's PSI and its text on disk follow it.
 */
public abstract class HttpRequestFilePostProcessor implements HttpRequestPostProcessor {
  private final @NotNull SmartPsiElementPointer<HttpRequest> myHttpRequestPtr;

  protected HttpRequestFilePostProcessor(@NotNull SmartPsiElementPointer<HttpRequest> httpRequestPtr) {
    myHttpRequestPtr = httpRequestPtr;
  }

  @Override
  @RequiresEdt
  public void onResponseExecuted(@Nullable HttpRequestResponseFileResult responseFile) {
    // The request may be gone when its file was edited or closed while the request ran.
    HttpRequest request = myHttpRequestPtr.getElement();
    // With the request gone there is nothing to edit, and the response file stays unrecorded in
    // the request file.
    if (request == null) return;
    PsiFile file = request.getContainingFile();
    PsiDocumentManager manager = PsiDocumentManager.getInstance(file.getProject());
    // Without a document there is nothing to edit.
    Document document = manager.getDocument(file);
    if (document == null) return;
    updateRequest(document, request, responseFile);
    // Committing after the edit brings the PSI in line with the edited text.
    manager.commitDocument(document);
  }

  /**
   * Edits [document] directly; the commit that follows brings the PSI in line.
   */
  @RequiresEdt
  protected abstract void updateRequest(@NotNull Document document, @NotNull HttpRequest request, @Nullable HttpRequestResponseFileResult responseFile);
}
