// Stand-in for the host IDE's Enter handler adapter: only the members this code calls.
package com.intellij.codeInsight.editorActions.enter;

public abstract class EnterHandlerDelegateAdapter implements EnterHandlerDelegate {
}
