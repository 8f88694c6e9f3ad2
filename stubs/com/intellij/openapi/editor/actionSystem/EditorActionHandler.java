// Stand-in for the host IDE's editor action handlers: only the members this code calls.
package com.intellij.openapi.editor.actionSystem;

public abstract class EditorActionHandler {
}
