// Stand-in for the host IDE's input validators: only the members this code calls.
package com.intellij.openapi.ui;

public interface InputValidatorEx {
  String getErrorText(String inputString);

  boolean checkInput(String inputString);
}
