// Stand-in for the host IDE's code style settings: only the members this code calls. Every language has the
// default indent options.
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.psi.PsiFile;

public final class CodeStyle {
  public static CommonCodeStyleSettings getLanguageSettings(PsiFile file, Language language) {
    return new CommonCodeStyleSettings();
  }

  public static final class CommonCodeStyleSettings {
    public IndentOptions getIndentOptions() {
      return new IndentOptions();
    }
  }

  public static final class IndentOptions {
    public int CONTINUATION_INDENT_SIZE = 8;
  }
}
