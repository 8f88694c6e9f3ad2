// Stand-in for the host IDE's language injection: only the members this code calls.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Injected files by host: a host that injects a file tells the manager with inject(). */
public final class InjectedLanguageManager {
  private static final Map<Project, InjectedLanguageManager> INSTANCES = new WeakHashMap<>();
  private final Map<PsiElement, List<PsiFile>> myInjected = new WeakHashMap<>();

  @FunctionalInterface
  public interface InjectedPsiVisitor {
    void visit(PsiFile injectedPsi, List<?> places);
  }

  public static synchronized InjectedLanguageManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new InjectedLanguageManager());
  }

  public synchronized void inject(PsiElement host, PsiFile injected) {
    myInjected.computeIfAbsent(host, h -> new ArrayList<>()).add(injected);
  }

  public synchronized PsiElement getInjectionHost(PsiElement injected) {
    for (Map.Entry<PsiElement, List<PsiFile>> entry : myInjected.entrySet()) {
      if (entry.getValue().contains(injected)) return entry.getKey();
    }
    return null;
  }

  public void enumerate(PsiElement host, InjectedPsiVisitor visitor) {
    List<PsiFile> files;
    synchronized (this) {
      files = new ArrayList<>(myInjected.getOrDefault(host, List.of()));
    }
    for (PsiFile file : files) visitor.visit(file, List.of());
  }
}
