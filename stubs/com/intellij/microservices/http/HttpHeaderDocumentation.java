// Stand-in for the host IDE's header documentation entries: only the members this code calls.
package com.intellij.microservices.http;

public final class HttpHeaderDocumentation {
  private final String myName;
  private final boolean myDeprecated;

  HttpHeaderDocumentation(String name, boolean deprecated) {
    myName = name;
    myDeprecated = deprecated;
  }

  public String getName() {
    return myName;
  }

  public boolean isDeprecated() {
    return myDeprecated;
  }
}
