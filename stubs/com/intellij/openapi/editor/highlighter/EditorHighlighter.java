// Stand-in for the host IDE's syntax highlighter of an editor: only the members this code calls.
package com.intellij.openapi.editor.highlighter;

public class EditorHighlighter {
}
