// Stand-in for the host IDE's refactoring messages: only the members this code calls.
package com.intellij.refactoring.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public final class CommonRefactoringUtil {
  /** Raised instead of a hint in unit test mode. */
  public static final class RefactoringErrorHintException extends RuntimeException {
    public RefactoringErrorHintException(String message) {
      super(message);
    }
  }

  public static void showErrorHint(Project project, Editor editor, String message, String title, String helpId) {
    if (ApplicationManager.getApplication().isUnitTestMode()) throw new RefactoringErrorHintException(message);
    // The IDE shows a hint or dialog; this stub prints instead.
    System.err.println("[" + title + "] " + message);
  }
}
