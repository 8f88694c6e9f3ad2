// Stand-in for the host IDE's template expansion: only the members this code calls.
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.ide.fileTemplates.FileTemplate;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands a code template: `${NAME}` (or `$NAME`) is the property's value, and `#if (${NAME}) ... #else ... #end` keeps
 * the first part when the property is set (the second otherwise). Lines holding only a directive are dropped.
 */
public final class TypeScriptImplementMemberUtil {
  /**
   * Nested #if blocks end at the first #end here, unlike Velocity, which pairs each #if with its
   * own #end.
   */
  private static final Pattern CONDITION =
    Pattern.compile("#if\\s*\\(\\s*\\$\\{?(\\w+)}?\\s*\\)[ \\t]*\\n?(.*?)(?:#else[ \\t]*\\n?(.*?))?#end[ \\t]*\\n?", Pattern.DOTALL);
  private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)}|\\$(\\w+)");

  public static String getBodyTextFromTemplate(FileTemplate template, Properties properties) {
    String text = template.getText();
    Matcher condition = CONDITION.matcher(text);
    StringBuilder kept = new StringBuilder();
    while (condition.find()) {
      String part = properties.getProperty(condition.group(1)) != null ? condition.group(2) : condition.group(3);
      condition.appendReplacement(kept, Matcher.quoteReplacement(part == null ? "" : part));
    }
    condition.appendTail(kept);
    Matcher variable = VARIABLE.matcher(kept);
    StringBuilder result = new StringBuilder();
    while (variable.find()) {
      String name = variable.group(1) != null ? variable.group(1) : variable.group(2);
      String value = properties.getProperty(name);
      variable.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : variable.group()));
    }
    variable.appendTail(result);
    return result.toString();
  }
}
