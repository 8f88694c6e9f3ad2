// Stand-in for the host IDE's file editors: only the members this code calls.
package com.intellij.openapi.fileEditor;

public interface FileEditor {
}
