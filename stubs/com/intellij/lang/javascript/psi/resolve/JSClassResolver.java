// Stand-in for the host IDE's JavaScript index: only the members this code calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSElementIndexingDataImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Finds declarations by qualified name in the project's JavaScript files: each file's declarations, and the implicit
 * elements that the registered indexing handlers declare for its properties, calls and classes. Read on each query.
 */
public final class JSClassResolver {
  private static final JSClassResolver INSTANCE = new JSClassResolver();

  public enum IncludeLocalMembersOptions { ALL, NONE }

  public static JSClassResolver getInstance() {
    return INSTANCE;
  }

  /** Every declaration and implicit element of the files in scope. */
  public static List<JSPsiElementBase> indexedElements(Project project, GlobalSearchScope scope) {
    List<JSPsiElementBase> result = new ArrayList<>();
    // Every query walks the whole tree of each project file again, where the host answers from its
    // stub indexes instead.
    for (JSFileImpl file : JSFileImpl.getFiles(project)) {
      VirtualFile virtualFile = file.getVirtualFile();
      if (scope != null && virtualFile != null && !scope.contains(virtualFile)) continue;
      collect(file, result);
    }
    return result;
  }

  private static void collect(PsiElement element, List<JSPsiElementBase> result) {
    if (element instanceof JSPsiElementBase) result.add((JSPsiElementBase)element);
    JSElementIndexingData data = null;
    if (element instanceof JSProperty) data = ((JSProperty)element).getIndexingData();
    if (element instanceof JSCallExpression) data = ((JSCallExpression)element).getIndexingData();
    if (element instanceof JSClass) {
      for (FrameworkIndexingHandler handler : FrameworkIndexingHandler.EP_NAME.getExtensionList()) {
        data = handler.processClass((JSClass)element, (JSElementIndexingDataImpl)data);
      }
    }
    Collection<JSImplicitElement> implicitElements = data == null ? null : data.getImplicitElements();
    if (implicitElements != null) result.addAll(implicitElements);
    for (PsiElement child : element.getChildren()) collect(child, result);
  }

  private static Project project(GlobalSearchScope scope) {
    return Objects.requireNonNull(scope.getProject(), "a scope of a project");
  }

  public Collection<JSPsiElementBase> findElementsByQNameIncludingImplicit(String qualifiedName, GlobalSearchScope scope) {
    List<JSPsiElementBase> result = new ArrayList<>();
    for (JSPsiElementBase element : indexedElements(project(scope), scope)) {
      if (qualifiedName.equals(element.getQualifiedName())) result.add(element);
    }
    return result;
  }

  public Collection<JSPsiElementBase> findElementsByQName(String qualifiedName, GlobalSearchScope scope, Project project) {
    List<JSPsiElementBase> result = new ArrayList<>();
    for (JSPsiElementBase element : indexedElements(project, scope)) {
      if (!(element instanceof JSImplicitElement) && qualifiedName.equals(element.getQualifiedName())) result.add(element);
    }
    return result;
  }

  public boolean processElementsByQNameIncludingImplicit(String qualifiedName, GlobalSearchScope scope, Processor<? super JSPsiElementBase> processor) {
    for (JSPsiElementBase element : findElementsByQNameIncludingImplicit(qualifiedName, scope)) {
      if (!processor.process(element)) return false;
    }
    return true;
  }

  public boolean processElementsByQNameIncludingImplicit(String qualifiedName, GlobalSearchScope scope, IncludeLocalMembersOptions options,
                                                         Processor<? super JSPsiElementBase> processor) {
    // The options argument is dropped, so this gives the same elements as the overload without it,
    // unlike the host, which takes the options into account.
    return processElementsByQNameIncludingImplicit(qualifiedName, scope, processor);
  }

  /** The elements declared directly in a namespace. */
  public Collection<JSPsiElementBase> findNamespaceMembers(String namespace, GlobalSearchScope scope) {
    List<JSPsiElementBase> result = new ArrayList<>();
    for (JSPsiElementBase element : indexedElements(project(scope), scope)) {
      if (element.getNamespace() != null && namespace.equals(element.getNamespace().getQualifiedName())) result.add(element);
    }
    return result;
  }

  public boolean processNamespaceMembers(String namespace, GlobalSearchScope scope, Processor<? super JSPsiElementBase> processor) {
    for (JSPsiElementBase member : findNamespaceMembers(namespace, scope)) {
      if (!processor.process(member)) return false;
    }
    return true;
  }

  public Collection<JSPsiElementBase> findNamespaceMembersIncludingLocal(String namespace, GlobalSearchScope scope) {
    // Same result as findNamespaceMembers, with nothing local added, unlike the host's variant,
    // which also gathers local members.
    return findNamespaceMembers(namespace, scope);
  }
}
