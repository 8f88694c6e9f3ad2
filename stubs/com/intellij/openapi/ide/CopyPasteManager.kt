// Stand-in for the host IDE's clipboard: only the members this code calls. The contents stay in memory.
package com.intellij.openapi.ide

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable

class CopyPasteManager {
  @Volatile
  private var contents: Transferable? = null

  fun setContents(content: Transferable) {
    contents = content
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> getContents(flavor: DataFlavor): T? = contents?.takeIf { it.isDataFlavorSupported(flavor) }?.getTransferData(flavor) as T?

  companion object {
    private val instance = CopyPasteManager()

    @JvmStatic
    fun getInstance(): CopyPasteManager = instance
  }
}
