// Stand-in for the host IDE's files of the back end on the front end: only the members this code calls. A file id
// stands for a back-end file; the manager gives one virtual file per id.
package com.jetbrains.thinclient.fs

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.vfs.IProtocolVirtualFile
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class ThinClientVirtualFile(override val fileId: RdFileId, path: String) : VirtualFile(File(path)), IProtocolVirtualFile

class ThinClientVirtualFileManager private constructor() {
  private val files = ConcurrentHashMap<RdFileId, ThinClientVirtualFile>()

  fun getVirtualFile(fileId: RdFileId): VirtualFile =
    files.computeIfAbsent(fileId) { ThinClientVirtualFile(it, "/backend/file${it.id}") }

  companion object {
    private val INSTANCE = ThinClientVirtualFileManager()

    @JvmStatic
    fun getInstance(): ThinClientVirtualFileManager = INSTANCE
  }
}

/** The type of files whose text the back end understands. */
object ThinClientFileType : FileType {
  override fun getName(): String = "ThinClient"
  override fun getDescription(): String = "Back-end file"
  override fun getDefaultExtension(): String = ""
}
