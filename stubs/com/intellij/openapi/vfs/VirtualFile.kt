// Stand-in for the host IDE's virtual file: only the members this code calls. A virtual file is a file on disk.
package com.intellij.openapi.vfs

import java.io.File
import java.nio.file.Path

open class VirtualFile(private val file: File) {
  constructor(path: Path) : this(path.toAbsolutePath().normalize().toFile())

  val name: String get() = file.name
  /** The absolute path with forward slashes. */
  val path: String get() = file.absolutePath.replace(File.separatorChar, '/')
  val url: String get() = "file://$path"
  val presentableUrl: String get() = file.absolutePath
  val extension: String? get() = name.substringAfterLast('.', "").ifEmpty { null }
  val isDirectory: Boolean get() = file.isDirectory
  open val fileType: com.intellij.openapi.fileTypes.FileType
    get() = com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFileName(name)
  val parent: VirtualFile? get() = file.absoluteFile.parentFile?.let { VirtualFile(it) }
  val children: Array<VirtualFile> get() = file.listFiles()?.map { VirtualFile(it) }?.toTypedArray() ?: emptyArray()

  fun findChild(name: String): VirtualFile? = File(file, name).takeIf { it.exists() }?.let { VirtualFile(it) }

  fun toNioPath(): Path = file.toPath()

  /** Files here are read from disk each time, so there is nothing to refresh; [postRunnable] runs at once. */
  fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {
    postRunnable?.run()
  }

  /**
   * This checks only that the file exists, so a file that is deleted and then made again counts as
   * valid here. In the host IDE a deleted file's object stays invalid.
   */
  val isValid: Boolean get() = file.exists()
  val isWritable: Boolean get() = file.canWrite()
  val fileSystem: LocalFileSystem get() = LocalFileSystem.getInstance()

  /** Replaces the content at once (written beside the file, then moved over it), so a reader never sees it half written. */
  @Throws(java.io.IOException::class)
  fun setBinaryContent(content: ByteArray) {
    val temp = File.createTempFile(".${file.name}.", ".tmp", file.absoluteFile.parentFile)
    temp.writeBytes(content)
    java.nio.file.Files.move(temp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                             java.nio.file.StandardCopyOption.ATOMIC_MOVE)
  }

  /** The child file [name], created empty when it does not exist. */
  @Throws(java.io.IOException::class)
  fun findOrCreateChildData(requestor: Any?, name: String): VirtualFile {
    val child = File(file, name)
    if (!child.exists()) child.createNewFile()
    return VirtualFile(child)
  }

  @Throws(java.io.IOException::class)
  fun delete(requestor: Any?) {
    if (!file.deleteRecursively()) throw java.io.IOException("Cannot delete $file")
  }

  @Throws(java.io.IOException::class)
  fun contentsToString(): String = file.readText()

  override fun equals(other: Any?): Boolean = other is VirtualFile && other.path == path
  override fun hashCode(): Int = path.hashCode()
  override fun toString(): String = "file://$path"
}
