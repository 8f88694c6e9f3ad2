// Stand-in for the host IDE's embedded token types: only the members this code calls.
package com.intellij.lexer;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface EmbeddedTokenTypesProvider {
  ExtensionPointName<EmbeddedTokenTypesProvider> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.embeddedTokenTypesProvider");

  static @NotNull List<EmbeddedTokenTypesProvider> getProviders() {
    return EXTENSION_POINT_NAME.getExtensionList();
  }

  @NotNull String getName();

  @NotNull IElementType getElementType();
}
