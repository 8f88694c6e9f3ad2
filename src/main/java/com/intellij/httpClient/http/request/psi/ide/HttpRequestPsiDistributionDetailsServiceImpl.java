/*
 * Supplies the HTTP request PSI layer's distribution-specific services: file, output-file,
 * run-file and request-name references, resolution of ordinary and dynamic variables, the embedded
 * script token type and the file-type icon. Most methods forward straight to reference and resolve
 * helpers in the references package. The file-path methods create a new reference provider on each
 * call, and the class has no fields, so calls share no state and need no order.
 */
package com.intellij.httpClient.http.request.psi.ide;

import com.intellij.httpClient.RestClientIcons;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableReference;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpFileVariableName;
import com.intellij.httpClient.http.request.psi.HttpIncludeFilePath;
import com.intellij.httpClient.http.request.psi.HttpOutputFilePath;
import com.intellij.httpClient.http.request.psi.HttpRequestName;
import com.intellij.httpClient.http.request.psi.HttpRequestPsiDistributionDetailsService;
import com.intellij.httpClient.http.request.psi.HttpVariableBase;
import com.intellij.httpClient.http.request.psi.references.HttpOutputFilePathType;
import com.intellij.httpClient.http.request.psi.references.HttpRequestFilePathReferenceProvider;
import com.intellij.httpClient.http.request.psi.references.HttpRequestIncludeUtilKt;
import com.intellij.httpClient.http.request.psi.references.HttpRequestPsiReferencesKt;
import com.intellij.httpClient.http.request.psi.references.HttpRequestPsiReferencesUtil;
import com.intellij.lexer.EmbeddedTokenTypesProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public class HttpRequestPsiDistributionDetailsServiceImpl implements HttpRequestPsiDistributionDetailsService {
  @Override
  public void putFileReferences(HttpFilePath filePath, List<PsiReference> list, boolean fileReferenceOnly) {
    // A new provider is made for each call, so nothing carries over between calls.
    HttpRequestFilePathReferenceProvider provider = new HttpRequestFilePathReferenceProvider();

    // The created references are appended to the caller's list rather than returned, so anything
    // already in that list stays ahead of them.
    provider.createReferences(filePath, list, true);
  }

  @Override
  public ResolveResult[] resolveVariable(Project project, PsiFile psiFile, String name, PsiElement element) {
    // Resolution by name is scoped to the given project, file and element, and may yield several
    // candidates in the returned array.
    return HttpRequestPsiReferencesUtil.getResolveResults(project, psiFile, name, element);
  }

  @Override
  public boolean doesVariableReferenceToElement(HttpVariableBase httpVariable, PsiElement element) {
    return HttpRequestPsiReferencesUtil.doesVariableReferenceToElement(httpVariable, element);
  }

  @Override
  public @Nullable PsiElement resolveDynamicVariable(@NotNull Project project, @Nullable String variableName) {
    // A null variable name is passed on unchanged, and the result may itself be null when nothing
    // resolves.
    return HttpRequestPsiReferencesKt.resolve(project, variableName);
  }

  @Override
  public boolean doesDynamicVariableReferenceTo(@NotNull HttpDynamicVariableReference dynamicVariable, @NotNull PsiElement element) {
    return HttpRequestPsiReferencesKt.doesDynamicVariableReferenceTo(dynamicVariable, element);
  }

  /**
   * Asks the application-wide extension area whether an extension point of this name is registered
   * at all, apart from whether any extensions are attached to it.
   */
  private static boolean isExtensionPresent(String epName) {
    return ApplicationManager.getApplication().getExtensionArea().hasExtensionPoint(epName);
  }

  @Override
  public PsiReference[] provideOutputFileReferences(HttpOutputFilePath outputFilePath) {
    // The output path's type is read from the PSI element itself, and that type then produces the
    // references. Converting with EMPTY_ARRAY lets an empty list come back as the shared empty
    // array instead of a new one.
    HttpOutputFilePathType typeFromPsi = HttpOutputFilePathType.getTypeFromPsi(outputFilePath);
    List<PsiReference> references = typeFromPsi.provideReferences();
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }

  @Override
  public PsiReference[] provideRequestNameReferences(HttpRequestName httpRequestName) {
    return HttpRequestIncludeUtilKt.getRunHttpRequestReferences(httpRequestName);
  }

  @Override
  public PsiReference[] provideRunFilePathReferences(HttpIncludeFilePath filePath) {
    // The references are collected into a local list with the same provider used for plain file
    // paths, then handed to the run-file helper, which builds the returned array from them.
    List<PsiReference> references = new ArrayList<>();
    HttpRequestFilePathReferenceProvider referenceProvider = new HttpRequestFilePathReferenceProvider();
    referenceProvider.createReferences(filePath, references, true);
    return HttpRequestIncludeUtilKt.getHttpRunFileReferences(references);
  }

  @Override
  public PsiReference[] provideFileVariableInRunOverrideReferences(@NotNull HttpFileVariableName httpFileVariableName) {
    return HttpRequestIncludeUtilKt.getRunHttpRequestOverrideReferences(httpFileVariableName);
  }


  @Override
  public @Nullable IElementType provideEmbeddedContentType() {
    // Checking the extension point first means the provider list is read only when that point is
    // registered; otherwise the method falls through to null.
    if (isExtensionPresent(EmbeddedTokenTypesProvider.EXTENSION_POINT_NAME.getName())) {
      for (EmbeddedTokenTypesProvider provider : EmbeddedTokenTypesProvider.getProviders()) {
        // Providers are matched by their name string, and the first match wins. If no provider
        // carries this name, the result is null.
        if (StringUtil.equals(provider.getName(), "HttpClientHandlerScriptElementTypeProvider")) {
          return provider.getElementType();
        }
      }
    }

    return null;
  }

  @Override
  public @NotNull Icon getFileTypeIcon() {
    // The same static icon is returned on every call, whatever the file.
    return RestClientIcons.Http_requests_filetype;
  }
}
