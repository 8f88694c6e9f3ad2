// Stand-in for the host IDE's JavaScript icons: only the members this code calls.
package icons;

import javax.swing.Icon;

public final class JavaScriptLanguageIcons {
  public static final class Logos {
    public static final Icon Jsx_16 = null;
  }
}
