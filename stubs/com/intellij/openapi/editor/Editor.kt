// Stand-in for the host IDE's editor: only the members this code calls.
package com.intellij.openapi.editor

interface Editor {
  val caretModel: CaretModel
}

interface CaretModel {
  val offset: Int
}
