// Stand-in for the host IDE's parser definition lookup: only the members this code calls.
// Reads the `lang.parserDefinition` extensions of META-INF/plugin.xml, keyed by language id; the host's JSON and CSS.
package com.intellij.lang;

import com.intellij.json.JsonLanguage;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.lang.css.CssParserDefinition;
import com.intellij.json.JsonParserDefinition;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.fileTypes.PlainTextParserDefinition;

import com.intellij.openapi.extensions.PluginDescriptor;

import java.util.Map;

public final class LanguageParserDefinitions {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

  public ParserDefinition forLanguage(Language language) {
    for (Map<String, String> element : PluginDescriptor.INSTANCE.extensions("com.intellij.lang.parserDefinition")) {
      if (language.getID().equals(element.get("language"))) {
        return (ParserDefinition)PluginDescriptor.INSTANCE.instance(element);
      }
    }
    // Built anew on each call, where the host returns one shared definition.
    if (language == CSSLanguage.INSTANCE) return new CssParserDefinition();
    if (language == JsonLanguage.INSTANCE) return new JsonParserDefinition();
    if (language == PlainTextLanguage.INSTANCE) return new PlainTextParserDefinition();
    return null;
  }
}
