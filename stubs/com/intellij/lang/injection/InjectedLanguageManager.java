// Stand-in for the host IDE's injected language manager: only the members this code calls. The `multiHostInjector`
// extensions of META-INF/plugin.xml run over the elements of a file; each injection becomes a file of its language,
// parsed from the prefix, host text and suffix of its places, and remembered until the host file's text changes.
// The host's own injectors (styled-components CSS) run too.
package com.intellij.lang.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@Service(Service.Level.PROJECT)
public final class InjectedLanguageManager {
  /** An injected file and where its text stands in the host file: the injected offset [injectedStart] is [hostStart]. */
  public record Injection(PsiFile file, PsiLanguageInjectionHost host, int hostStart, int hostEnd, int injectedStart) {
  }

  @FunctionalInterface
  public interface InjectedPsiVisitor {
    void visit(PsiFile injectedPsi, List<?> places);
  }

  private final Project myProject;
  private final Map<PsiFile, Map.Entry<String, List<Injection>>> myCache = new WeakHashMap<>();
  private static final List<MultiHostInjector> HOST_INJECTORS = List.of(new com.intellij.lang.css.StyledComponentsInjector());

  public InjectedLanguageManager(Project project) {
    myProject = project;
  }

  public static InjectedLanguageManager getInstance(Project project) {
    return project.getService(InjectedLanguageManager.class);
  }

  /** The host of an injected file or of an element in one; null for elements of ordinary files. */
  public PsiLanguageInjectionHost getInjectionHost(PsiElement element) {
    PsiFile file = element.getContainingFile();
    for (Map.Entry<String, List<Injection>> entry : myCache.values()) {
      for (Injection injection : entry.getValue()) {
        if (injection.file() == file) return injection.host();
      }
    }
    return null;
  }

  /** Visits each file injected into [host], with the places of [host] it is made of. */
  public void enumerate(PsiElement host, InjectedPsiVisitor visitor) {
    Map<PsiFile, List<Injection>> files = new java.util.LinkedHashMap<>();
    synchronized (this) {
      for (Injection injection : injections(host.getContainingFile())) {
        if (injection.host() == host) files.computeIfAbsent(injection.file(), f -> new ArrayList<>()).add(injection);
      }
    }
    // This stub passes its own Injection records as the places. The host IDE passes the shreds of
    // PsiLanguageInjectionHost.
    files.forEach(visitor::visit);
  }

  /** The leaf of an injected file at the offset of its host file, or null where nothing is injected. */
  public PsiElement findInjectedElementAt(PsiFile hostFile, int hostOffset) {
    Injection injection = findInjectionAt(hostFile, hostOffset);
    return injection == null ? null : injection.file().findElementAt(hostOffset - injection.hostStart() + injection.injectedStart());
  }

  public synchronized Injection findInjectionAt(PsiFile hostFile, int hostOffset) {
    for (Injection injection : injections(hostFile)) {
      if (injection.hostStart() <= hostOffset && hostOffset <= injection.hostEnd()) return injection;
    }
    return null;
  }

  private List<Injection> injections(PsiFile hostFile) {
    String text = hostFile.getText();
    Map.Entry<String, List<Injection>> cached = myCache.get(hostFile);
    if (cached != null && cached.getKey().equals(text)) return cached.getValue();
    List<Injection> result = new ArrayList<>();
    List<MultiHostInjector> injectors = new ArrayList<>();
    for (Map<String, String> element : PluginDescriptor.INSTANCE.extensions("com.intellij.multiHostInjector")) {
      injectors.add((MultiHostInjector)PluginDescriptor.INSTANCE.instance(element));
    }
    injectors.addAll(HOST_INJECTORS);
    visit(hostFile, hostFile, injectors, result);
    myCache.put(hostFile, Map.entry(text, result));
    return result;
  }

  private void visit(PsiFile hostFile, PsiElement element, List<MultiHostInjector> injectors, List<Injection> result) {
    for (MultiHostInjector injector : injectors) {
      for (Class<? extends PsiElement> aClass : injector.elementsToInjectIn()) {
        if (aClass.isInstance(element)) injector.getLanguagesToInject(new Registrar(hostFile, result), element);
      }
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      visit(hostFile, child, injectors, result);
    }
  }

  private final class Registrar implements MultiHostRegistrar {
    private final PsiFile myHostFile;
    private final List<Injection> myResult;
    private final List<Object[]> myPlaces = new ArrayList<>();
    private Language myLanguage;

    private Registrar(PsiFile hostFile, List<Injection> result) {
      myHostFile = hostFile;
      myResult = result;
    }

    @Override
    public MultiHostRegistrar startInjecting(Language language) {
      myLanguage = language;
      myPlaces.clear();
      return this;
    }

    @Override
    public MultiHostRegistrar addPlace(String prefix, String suffix, PsiLanguageInjectionHost host, TextRange rangeInsideHost) {
      myPlaces.add(new Object[]{prefix, suffix, host, rangeInsideHost});
      return this;
    }

    @Override
    public void doneInjecting() {
      StringBuilder text = new StringBuilder();
      List<int[]> ranges = new ArrayList<>();
      for (Object[] place : myPlaces) {
        if (place[0] != null) text.append(place[0]);
        PsiLanguageInjectionHost host = (PsiLanguageInjectionHost)place[2];
        TextRange range = (TextRange)place[3];
        int hostStart = host.getTextRange().getStartOffset() + range.getStartOffset();
        ranges.add(new int[]{hostStart, hostStart + range.getEndOffset() - range.getStartOffset(), text.length()});
        text.append(host.getText(), range.getStartOffset(), range.getEndOffset());
        if (place[1] != null) text.append(place[1]);
      }
      PsiFile file = PsiFileFactory.getInstance(myProject).createFileFromText(myHostFile.getName(), myLanguage, text);
      for (int i = 0; i < ranges.size(); i++) {
        int[] range = ranges.get(i);
        myResult.add(new Injection(file, (PsiLanguageInjectionHost)myPlaces.get(i)[2], range[0], range[1], range[2]));
      }
    }
  }
}
