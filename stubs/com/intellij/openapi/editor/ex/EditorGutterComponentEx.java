// Stand-in for the host IDE's editor gutter: only the members this code calls.
package com.intellij.openapi.editor.ex;

import javax.swing.JComponent;

public class EditorGutterComponentEx extends JComponent {
}
