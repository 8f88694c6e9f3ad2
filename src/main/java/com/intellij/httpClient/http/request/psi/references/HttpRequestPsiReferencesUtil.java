/*
 * Resolution scans the request file's PSI tree first, then the environment files, so file
 * variables come before environment properties in the returned array.
 * doesVariableReferenceToElement runs the whole lookup again for a variable and checks whether the
 * given element is among its results. Environment files are read only when they are JSON files
 * already known to hold the name.
 */
package com.intellij.httpClient.http.request.psi.references;

import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider;
import com.intellij.httpClient.http.request.psi.HttpFileVariable;
import com.intellij.httpClient.http.request.psi.HttpFileVariableName;
import com.intellij.httpClient.http.request.psi.HttpVariable;
import com.intellij.httpClient.http.request.psi.HttpVariableBase;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

/**
 * Where a {{variable}} is declared: the file variables of its request file and the variables of
 * that file's environments.
 */
public final class HttpRequestPsiReferencesUtil {
  public static ResolveResult[] getResolveResults(Project project, PsiFile psiFile, String name, PsiElement element) {
    List<ResolveResult> results = new ArrayList<>();
    // Names are matched by exact, case-sensitive text, and every match is kept, so a name declared
    // twice in the file yields two results.
    for (HttpFileVariable variable : PsiTreeUtil.findChildrenOfType(psiFile, HttpFileVariable.class)) {
      HttpFileVariableName variableName = variable.getFileVariableName();
      if (variableName != null && name.equals(variableName.getText())) {
        results.add(new PsiElementResolveResult(variable));
      }
    }
    // getOriginalFile maps a non-physical copy of the request file back to the original, whose
    // environments are then used.
    for (HttpClientEnvironmentsProvider.EnvironmentDescriptor environment :
      HttpClientEnvironmentsProvider.INSTANCE.provideEnvironments(psiFile.getOriginalFile()).asList()) {
      for (Pair<PsiFile, Set<String>> fileContent : environment.getFilesContent()) {
        // The set of names an environment file declares lets files without the name be skipped
        // before their JSON is searched.
        if (!fileContent.getSecond().contains(name) || !(fileContent.getFirst() instanceof JsonFile)) continue;
        // Environment JSON is nested by environment name, e.g. {"dev": {"host": "a"}} yields the
        // property host for the name "host" in environment "dev".
        JsonProperty property = findProperty(((JsonFile)fileContent.getFirst()).getTopLevelValue(), environment.getName());
        property = property != null ? findProperty(property.getValue(), name) : null;
        if (property != null) {
          results.add(new PsiElementResolveResult(property));
        }
      }
    }
    // An empty array when nothing matches.
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  public static boolean doesVariableReferenceToElement(HttpVariableBase httpVariable, PsiElement element) {
    // A named variable uses its parsed name; any other variable falls back to its whole text.
    String name = httpVariable instanceof HttpVariable ? ((HttpVariable)httpVariable).getName() : httpVariable.getText();
    if (name == null) return false;
    for (ResolveResult result : getResolveResults(httpVariable.getProject(), httpVariable.getContainingFile(), name, httpVariable)) {
      if (element.equals(result.getElement())) return true;
    }
    return false;
  }

  /**
   * Null for anything that is not a JSON object, such as a top-level array or a missing value.
   */
  private static JsonProperty findProperty(Object value, String name) {
    return value instanceof JsonObject ? ((JsonObject)value).findProperty(name) : null;
  }
}
