// Stand-in for the host IDE's parser of test events in process output: only the members this code calls.
// Lines of the form ##teamcity[event name='..' ...] are test events; any other text is test output.
package com.intellij.execution.testframework.sm.runner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutputToGeneralTestEventsConverter {
  private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)='((?:[^'|]|\\|.)*)'");

  /**
   * This stub ignores every argument.
   */
  public OutputToGeneralTestEventsConverter(String testFrameworkName, boolean stdOutputOnly, boolean preserveLastLine, boolean idLess) {
  }

  public interface Visitor {
    void onEvent(String event, Map<String, String> attributes);

    void onOutput(String text);
  }

  public void process(String text, Visitor visitor) {
    if (!text.stripLeading().startsWith("##teamcity[")) {
      visitor.onOutput(text);
      return;
    }
    for (String line : text.split("\n")) {
      String trimmed = line.trim();
      if (!trimmed.startsWith("##teamcity[") || !trimmed.endsWith("]")) {
        if (!trimmed.isEmpty()) visitor.onOutput(line + "\n");
        continue;
      }
      String body = trimmed.substring("##teamcity[".length(), trimmed.length() - 1);
      int space = body.indexOf(' ');
      String event = space < 0 ? body : body.substring(0, space);
      Map<String, String> attributes = new LinkedHashMap<>();
      Matcher matcher = ATTRIBUTE.matcher(space < 0 ? "" : body.substring(space));
      while (matcher.find()) attributes.put(matcher.group(1), unescape(matcher.group(2)));
      visitor.onEvent(event, attributes);
    }
  }

  private static String unescape(String value) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '|' && i + 1 < value.length()) {
        char next = value.charAt(++i);
        // Only |n and |r become control characters here; TeamCity's |uXXXX Unicode escape comes
        // out as the bare uXXXX.
        result.append(switch (next) {
          case 'n' -> '\n';
          case 'r' -> '\r';
          default -> next;
        });
      }
      else {
        result.append(c);
      }
    }
    return result.toString();
  }
}
