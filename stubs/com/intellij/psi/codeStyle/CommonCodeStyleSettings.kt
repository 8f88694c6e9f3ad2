// Stand-in for the host IDE's per-language code style settings: only the members this code calls.
package com.intellij.psi.codeStyle

class CommonCodeStyleSettings(val indentOptions: IndentOptions?) {
  class IndentOptions {
    @JvmField
    var CONTINUATION_INDENT_SIZE: Int = 8
  }
}
