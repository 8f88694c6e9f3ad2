// Stand-in for the host IDE's JavaScript icons: only the members this code calls.
package icons;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

public final class JavaScriptCoreIcons {
  public static final class FileTypes {
    public static final Icon TSX = new AllIcons.Named("FileTypes.TSX");
  }
}
