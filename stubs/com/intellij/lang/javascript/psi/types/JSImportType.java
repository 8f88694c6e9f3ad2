// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

/** `import('module').Name`. */
public class JSImportType extends JSTypeBaseImpl {
  private final String myText;

  public JSImportType(String text, JSTypeSource source, JSTypeContext context) {
    super(source);
    myText = text;
  }

  public String getSimpleText() {
    return myText;
  }

  @Override
  public String getTypeText() {
    return myText;
  }
}
