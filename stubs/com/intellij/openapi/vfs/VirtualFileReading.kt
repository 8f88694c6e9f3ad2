// Stand-in for the host IDE's virtual file reading extensions: only the members this code calls.
@file:JvmName("VirtualFileReading")
package com.intellij.openapi.vfs

/** The file or directory at [relativePath] from this directory, or null. */
fun VirtualFile.findFileOrDirectory(relativePath: String): VirtualFile? =
  java.io.File(path, relativePath).takeIf { it.exists() }?.let { VirtualFile(it.canonicalFile) }

val VirtualFile.isFile: Boolean get() = !isDirectory && toNioPath().toFile().exists()

fun VirtualFile.readText(): String = contentsToString()
