/*
 * Offers import candidates for a fixed set of three names, each mapped to a module and to a flag
 * choosing a named or default import. MyFactory creates a provider for each import place except
 * strict type contexts. collectNames advertises the names. processCandidates looks up a requested
 * name, drops it when it does not fit the place's import context, and then checks that the module
 * resolves from the place. For named imports it also checks that the symbol resolves, and only
 * then passes one descriptor to the processor.
 */
package com.intellij.react;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.modules.JSImportCandidateDescriptor;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportCandidatesBase;
import com.intellij.lang.javascript.modules.imports.providers.JSCandidatesProcessor;
import com.intellij.lang.javascript.modules.imports.providers.JSImportCandidatesProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.Collection;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactHardcodedCandidatesProvider extends JSImportCandidatesBase {
  /**
   * Map.of gives an immutable map, and a name that is not a key gets no candidate. Fragment is
   * flagged as both component and specifier, so it becomes a named import from react, while React
   * and PropTypes become default imports.
   */
  private final static Map<String, HardcodedImport> HARDCODED_NAME_TO_MODULE =
    Map.of("React", new HardcodedImport("react", false, false),
           "PropTypes", new HardcodedImport("prop-types", false, false),
           "Fragment", new HardcodedImport("react", true, true)
    );

  public ReactHardcodedCandidatesProvider(@NotNull JSImportPlaceInfo placeInfo) {
    super(placeInfo);
  }

  @Override
  public void processCandidates(@NotNull String name, @NotNull JSCandidatesProcessor processor) {
    HardcodedImport info = HARDCODED_NAME_TO_MODULE.get(name);
    if (info != null) {
      // Because && binds tighter than ||, this tests two separate cases. In a TAG context, React
      // and PropTypes are dropped because they are not components, leaving only Fragment. In a
      // BINDING context, Fragment is dropped because it is a specifier, leaving React and
      // PropTypes.
      if (!info.myComponent && myPlaceInfo.getImportContext() == JSImportPlaceInfo.ImportContext.TAG ||
          myPlaceInfo.getImportContext() == JSImportPlaceInfo.ImportContext.BINDING && info.mySpecifier) {
        return;
      }

      // Nothing is offered when the module or symbol does not resolve from this place.
      JSImportCandidate candidate = getExplicitModuleIfExists(name, info);
      if (candidate != null) processor.processCandidate(candidate);
    }
  }

  @Override
  public void collectNames(@NotNull Consumer<String> consumer) {
    // Names reach the consumer in the map's iteration order, which Map.of leaves unspecified.
    HARDCODED_NAME_TO_MODULE.keySet().forEach(consumer);
  }

  @Nullable
  private JSImportCandidate getExplicitModuleIfExists(@NotNull String referenceName, @NotNull HardcodedImport info) {
    // Returning null when resolution fails is what makes processCandidates offer nothing.
    if (!checkResolution(referenceName, info)) return null;

    // Every hardcoded candidate gets the IMPORT prefix kind and overrides getPriority to the
    // constant 2. The import type follows mySpecifier: SPECIFIER when it is true, DEFAULT
    // otherwise.
    return new JSImportCandidateDescriptor(info.myModuleName, referenceName, null, ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT,
                                           info.mySpecifier ? ES6ImportPsiUtil.ImportExportType.SPECIFIER : ES6ImportPsiUtil.ImportExportType.DEFAULT) {
      @Override
      public int getPriority() {
        return 2;
      }
    };
  }

  private boolean checkResolution(@NotNull String referenceName, @NotNull HardcodedImport info) {
    String moduleName = info.myModuleName;
    // An empty result means the package cannot be reached from this place.
    final Collection<PsiElement> elements = JSFileReferencesUtil.resolveModuleReference(myPlaceInfo.getPlace(), moduleName);
    if (elements.isEmpty()) return false;
    // Only named imports need the symbol to exist inside the resolved modules. A default import is
    // accepted as soon as the module resolves.
    if (info.mySpecifier) {
      final ResolveResult[] results = ES6PsiUtil.resolveSymbolInModules(referenceName, myPlaceInfo.getPlace(), elements);
      if (results.length == 0) return false;
    }
    return true;
  }

  public static class MyFactory implements CandidatesFactory {
    @Nullable
    @Override
    public JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo placeInfo) {
      // Returning null means none of the hardcoded names are suggested in strict type contexts.
      if (placeInfo.isStrictTypeContext()) return null;
      return new ReactHardcodedCandidatesProvider(placeInfo);
    }
  }

  /**
   * myComponent only matters for TAG contexts. mySpecifier drives the BINDING filter, the symbol
   * check and the choice between SPECIFIER and DEFAULT import.
   */
  private static class HardcodedImport {
    @NotNull
    private final String myModuleName;
    private final boolean myComponent;
    private final boolean mySpecifier;

    private HardcodedImport(@NotNull String moduleName, boolean isComponent, boolean isSpecifier) {
      myModuleName = moduleName;
      myComponent = isComponent;
      mySpecifier = isSpecifier;
    }
  }
}
