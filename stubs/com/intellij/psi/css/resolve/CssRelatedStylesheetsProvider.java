// Stand-in for the host IDE's CSS resolve extension: only the members this code calls.
package com.intellij.psi.css.resolve;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.xml.XmlTag;

import java.util.List;

public interface CssRelatedStylesheetsProvider {
  ExtensionPointName<CssRelatedStylesheetsProvider> EP_NAME = ExtensionPointName.create("com.intellij.css.relatedStylesheetsProvider");

  List<CssStylesheet> getRelatedStylesheets(XmlTag xmlTag);
}
