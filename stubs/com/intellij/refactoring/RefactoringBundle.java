// Stand-in for the host IDE's refactoring messages: only the members this code calls.
package com.intellij.refactoring;

public final class RefactoringBundle {
  public static String getCannotRefactorMessage(String message) {
    return "Cannot perform refactoring.\n" + message;
  }
}
