/*
 * Runs an HTTP request from a navigation target, with the default environment, instead of only
 * jumping to it. performNavigation resolves the element to a request, gets the focused data
 * context asynchronously, and replaces its PSI elements and editor before invoking the run action
 * on the enclosing request block. If no request is found or the context can't be obtained, it logs
 * and falls back to ordinary navigation.
 */
package com.intellij.httpClient.http.request.microservices;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.httpClient.http.request.run.RunHttpExecutionAction;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.CustomizedDataContext;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public class RestClientRequestRunnerNavigator extends RestClientRequestNavigatorBase {

  @Override
  @NotNull
  public String getId() {
    return "RestClientRequestRunnerNavigator";
  }

  @Override
  protected void performNavigation(@NotNull NavigatablePsiElement psiElement) {
    // Only a request or a block wrapping one can be run; any other element leaves this null and
    // takes the fallback branch.
    HttpRequest httpRequest = null;
    if (psiElement instanceof HttpRequest) {
      httpRequest = (HttpRequest)psiElement;
    }
    else if (psiElement instanceof HttpRequestBlock) {
      httpRequest = ((HttpRequestBlock)psiElement).getRequest();
    }
    if (httpRequest != null) {
      // Effectively final copy so the lambda below can capture it.
      HttpRequest request = httpRequest;
      // The context arrives later, so running happens in a callback rather than before this method
      // returns.
      Promise<DataContext> promise = DataManager.getInstance().getDataContextFromFocusAsync();
      promise.onSuccess(dataContext -> {
        // Run against the request itself rather than whatever editor currently has focus
        DataContext wrapper = CustomizedDataContext.withSnapshot(dataContext, sink -> {
          sink.lazy(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY, () -> new PsiElement[]{request});
          sink.setNull(CommonDataKeys.EDITOR);
        });
        // With strict set to false, a block element is returned as itself, while a request walks
        // up to its enclosing block.
        HttpRequestBlock httpRequestBlock = PsiTreeUtil.getParentOfType(psiElement, HttpRequestBlock.class, false);
        RunHttpExecutionAction.RunExecutionWithDefaultEnvAction action =
          new RunHttpExecutionAction.RunExecutionWithDefaultEnvAction(httpRequestBlock);
        AnActionEvent event = AnActionEvent.createFromDataContext("unknown", null, wrapper);
        action.actionPerformed(event);
      });
      // On failure the user still reaches the request through plain navigation.
      promise.onError(error -> {
        LOG.info("Failed to run HTTP request", error);
        psiElement.navigate(true);
      });
    }
    else {
      LOG.info("Failed to run HTTP request: request not found in " + psiElement.getContainingFile());
      psiElement.navigate(true);
    }
  }

  @Override
  @NotNull
  public Icon getIcon() {
    return AllIcons.Actions.Execute;
  }

  @Override
  @NotNull
  public String getDisplayText() {
    return RestClientBundle.message("http.request.navigator.rest.client.display.text");
  }
}
