// Stand-in for the host IDE's JavaScript icons: only the members this code calls.
package icons;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

public final class JavaScriptLanguageIcons {
  public static final class Logos {
    /**
     * Null in this stub, unlike the IDE's icon class, which loads a real icon.
     */
    public static final Icon Jsx_16 = null;
  }

  public static final class React {
    public static final Icon Hook = new AllIcons.Named("React.Hook");
    public static final Icon ConditionalStatement = new AllIcons.Named("React.ConditionalStatement");
  }
}
