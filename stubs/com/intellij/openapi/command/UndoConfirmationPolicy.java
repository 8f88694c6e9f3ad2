// Stand-in for the host IDE's undo confirmation policy: only the members this code calls.
package com.intellij.openapi.command;

public enum UndoConfirmationPolicy { DEFAULT }
