/*
 * Supplies auto-import candidates for React components exported as default, looked up by name in a
 * stub index of default-exported React components. A nested factory creates a provider for every
 * import place except import specifiers. The provider fixes its search scope once, at
 * construction, from the import place and reuses it for each name query. Name collection walks
 * every key of the same index.
 */
package com.intellij.react;

import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportCandidatesBase;
import com.intellij.lang.javascript.modules.imports.providers.ES6ExportedCandidatesProvider;
import com.intellij.lang.javascript.modules.imports.providers.JSCandidatesProcessor;
import com.intellij.lang.javascript.modules.imports.providers.JSImportCandidatesProvider;
import com.intellij.lang.javascript.psi.stubs.JSExportDefaultReactComponentIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;

import java.util.Collection;
import java.util.function.Consumer;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ExportedReactCandidatesProvider extends JSImportCandidatesBase {
  @NotNull
  private final GlobalSearchScope myExportedElementsScope;

  public static class MyFactory implements JSImportCandidatesProvider.CandidatesFactory {
    @Nullable
    @Override
    public JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo placeInfo) {
      // Returns null for the SPECIFIER context, so no provider takes part there.
      return JSImportPlaceInfo.ImportContext.SPECIFIER != placeInfo.getImportContext() ?
             new ES6ExportedReactCandidatesProvider(placeInfo) : null;
    }
  }

  public ES6ExportedReactCandidatesProvider(@NotNull JSImportPlaceInfo placeInfo) {
    super(placeInfo);
    myExportedElementsScope = ES6CreateImportUtil.createSymbolToImportSearchScope(getProject(), placeInfo.getPlace());
  }

  @Override
  public void processCandidates(@NotNull String name, @NotNull JSCandidatesProcessor processor) {
    // Matches come from the index, limited to the scope built in the constructor. Elements the
    // place does not accept are dropped, duplicates are removed, and elements for which no
    // candidate can be made are skipped before they reach the processor.
    Collection<JSExportAssignment> elements = StubIndex
      .getElements(JSExportDefaultReactComponentIndex.KEY, name, getProject(), myExportedElementsScope, JSExportAssignment.class);
    StreamEx.of(elements)
      .filter(el -> myPlaceInfo.isScopeAcceptable(el))
      .distinct()
      .map(el -> ES6ExportedCandidatesProvider.createCandidate(name, el, myPlaceInfo))
      .nonNull()
      .forEach(processor::processCandidate);
  }

  @Override
  public void collectNames(@NotNull Consumer<String> consumer) {
    // Returning true from the key processor keeps the walk going, so every index key is passed to
    // the consumer. The walk is bounded only by the project, not by the import scope.
    StubIndex.getInstance().processAllKeys(JSExportDefaultReactComponentIndex.KEY, myPlaceInfo.getProject(), key -> {
      consumer.accept(key);
      return true;
    });
  }
}
