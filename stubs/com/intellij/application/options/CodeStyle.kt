// Stand-in for the host IDE's code style settings: only the members this code calls. No language here registers
// its own settings, so a language's settings carry no indent options.
package com.intellij.application.options

import com.intellij.lang.Language
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CommonCodeStyleSettings

object CodeStyle {
  @JvmStatic
  fun getLanguageSettings(file: PsiFile, language: Language): CommonCodeStyleSettings = CommonCodeStyleSettings(null)
}
