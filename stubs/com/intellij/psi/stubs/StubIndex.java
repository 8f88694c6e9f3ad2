// Stand-in for the host IDE's stub indexes: only the members this code calls.
package com.intellij.psi.stubs;

import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

/** Indexes are read on each query by walking the project's JavaScript files and asking the key for each element's keys. */
public final class StubIndex {
  private static final StubIndex INSTANCE = new StubIndex();

  public static StubIndex getInstance() {
    return INSTANCE;
  }

  private static <K> void walk(StubIndexKey<K, ?> indexKey, Project project, GlobalSearchScope scope, BiConsumer<K, PsiElement> consumer) {
    for (JSFileImpl file : JSFileImpl.getFiles(project)) {
      VirtualFile virtualFile = file.getVirtualFile();
      if (scope != null && virtualFile != null && !scope.contains(virtualFile)) continue;
      walk(indexKey, file, consumer);
    }
  }

  private static <K> void walk(StubIndexKey<K, ?> indexKey, PsiElement element, BiConsumer<K, PsiElement> consumer) {
    for (K key : indexKey.keysOf(element)) consumer.accept(key, element);
    for (PsiElement child : element.getChildren()) walk(indexKey, child, consumer);
  }

  public static <K, P extends PsiElement> Collection<P> getElements(StubIndexKey<K, ? super P> indexKey, K key, Project project,
                                                                    GlobalSearchScope scope, Class<P> requiredClass) {
    List<P> result = new ArrayList<>();
    walk(indexKey, project, scope, (k, element) -> {
      if (k.equals(key) && requiredClass.isInstance(element)) result.add(requiredClass.cast(element));
    });
    return result;
  }

  /**
   * This stub passes only keys that some element in the project files still has, while the
   * platform may also pass stale keys that have no elements left.
   */
  public <K> boolean processAllKeys(StubIndexKey<K, ?> indexKey, Project project, Processor<? super K> processor) {
    Set<K> keys = new LinkedHashSet<>();
    walk(indexKey, project, null, (k, element) -> keys.add(k));
    for (K key : keys) {
      if (!processor.process(key)) return false;
    }
    return true;
  }
}
