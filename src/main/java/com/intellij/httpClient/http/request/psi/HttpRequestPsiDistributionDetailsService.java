/*
 * Declares the application-level service through which HTTP request PSI elements hand off file and
 * variable reference creation, variable resolution, and a few presentation details to whichever
 * implementation is registered. Callers obtain it through getInstance and must handle a null
 * result. Every member except that static accessor is abstract, so all behaviour comes from the
 * implementation.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpRequestPsiDistributionDetailsService {
  /**
   * Returns nothing, so any references this produces can only reach the caller through the
   * supplied fileReferences list; absolute selects how the path is treated.
   */
  void putFileReferences(HttpFilePath httpFilePath,
                         List<PsiReference> fileReferences,
                         boolean absolute);

  /**
   * Returns an array of ResolveResult, so a variable may resolve to several candidates or to none.
   */
  ResolveResult[] resolveVariable(Project project,
                                  PsiFile psiFile,
                                  String variableName,
                                  PsiElement context);

  boolean doesVariableReferenceToElement(HttpVariableBase variable,
                                         PsiElement element);

  /**
   * Both the result and the name may be null, so callers must handle a dynamic variable that has
   * no name or no target.
   */
  @Nullable PsiElement resolveDynamicVariable(@NotNull Project project, @Nullable String name);

  boolean doesDynamicVariableReferenceTo(@NotNull HttpDynamicVariableReference reference, @NotNull PsiElement variableDeclarationElement);

  /**
   * @see HttpOutputFilePath
   */
  PsiReference[] provideOutputFileReferences(HttpOutputFilePath httpOutputFilePath);

  /**
   * @see HttpRequestName
   */
  PsiReference[] provideRequestNameReferences(HttpRequestName httpRequestName);

  /**
   * @see HttpIncludeFilePath
   */
  PsiReference[] provideRunFilePathReferences(HttpIncludeFilePath httpRunFilePath);

  /**
   * @see HttpFileVariableName
   */
  PsiReference[] provideFileVariableInRunOverrideReferences(@NotNull HttpFileVariableName fileVariableName);

  /**
   * May return null when there is no embedded content type to report.
   */
  @Nullable IElementType provideEmbeddedContentType();

  @NotNull
  Icon getFileTypeIcon();

  static @Nullable HttpRequestPsiDistributionDetailsService getInstance() {
    return ApplicationManager.getApplication().getService(HttpRequestPsiDistributionDetailsService.class);
  }
}
