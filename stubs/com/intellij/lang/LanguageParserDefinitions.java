// Stand-in for the host IDE's parser definition lookup: only the members this code calls.
// Reads the `lang.parserDefinition` extensions of META-INF/plugin.xml, keyed by language id, and those added explicitly.
package com.intellij.lang;

import com.intellij.json.JsonLanguage;
import com.intellij.json.JsonParserDefinition;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.fileTypes.PlainTextParserDefinition;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.util.Disposer;

import java.util.Map;

public final class LanguageParserDefinitions {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();
  private final Map<Language, ParserDefinition> myExplicit = new java.util.concurrent.ConcurrentHashMap<>();

  public void addExplicitExtension(Language language, ParserDefinition definition, Disposable parentDisposable) {
    myExplicit.put(language, definition);
    Disposer.register(parentDisposable, () -> myExplicit.remove(language, definition));
  }

  public ParserDefinition forLanguage(Language language) {
    ParserDefinition explicit = myExplicit.get(language);
    if (explicit != null) return explicit;
    for (Map<String, String> element : PluginDescriptor.INSTANCE.extensions("com.intellij.lang.parserDefinition")) {
      if (language.getID().equals(element.get("language"))) {
        return (ParserDefinition)PluginDescriptor.INSTANCE.instance(element);
      }
    }
    if (language == JsonLanguage.INSTANCE) return new JsonParserDefinition();
    if (language == PlainTextLanguage.INSTANCE) return new PlainTextParserDefinition();
    return null;
  }
}
