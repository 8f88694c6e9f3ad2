// Stand-in for the host IDE's thread of action updates: only the members this code calls.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread { EDT, BGT }
