// Stand-in for the host IDE's inline element of an editor: only the members this code calls.
package com.intellij.openapi.editor;

public interface Inlay<T extends EditorCustomElementRenderer> {
}
