/*
 * Writes the first registered provider's what's-new page to disk and hands it out as a
 * VirtualFile. getWhatsNewFile holds the lock while it either reuses the cached file or makes a
 * new temporary folder, writes the additional files and then the page into it, and caches the
 * result.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import java.io.File
import java.nio.file.Files
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking

/** The what's-new page (extension point `com.intellij.httpClient.whatsNewContentProvider`): a request file and the files it uses. */
interface HttpClientWhatsNewContentProvider {
  val heading: String

  val content: String

  val additionalFiles: List<AdditionalFile>

  data class AdditionalFile(val fileName: String, val content: String)
}

/**
 * Writes the what's-new page of the registered provider into a temporary folder once, as `whats-new.http` beside its
 * additional files; the folder is deleted with the application.
 */
@Service
class HttpClientWhatsNewContentService : Disposable {
  internal val lock = ReentrantLock()
  internal var file: VirtualFile? = null

  @RequiresBackgroundThread
  fun getWhatsNewFile(): VirtualFile? {
    // With no provider it returns null before touching the lock or the disk.
    val provider = EP_NAME.extensionList.firstOrNull() ?: return null
    lock.withLock {
      // The cached file is reused only while it is valid; otherwise a fresh folder is created.
      file?.takeIf { it.isValid }?.let { return it }
      val folder = Files.createTempDirectory("http-client-whats-new")
      provider.additionalFiles.forEach { folder.resolve(it.fileName).writeText(it.content) }
      // For example, heading "New" and content "GET x" give "# New\n\nGET x\n".
      val page = folder.resolve("whats-new.http").apply { writeText("# ${provider.heading}\n\n${provider.content}\n") }
      // A null lookup is cached as well, so the next call writes a new folder.
      return LocalFileSystem.getInstance().findFileByNioFile(page).also { file = it }
    }
  }

  internal fun deleteFile(file: VirtualFile) {
    // Removes the whole parent folder, additional files included.
    File(file.path).parentFile.deleteRecursively()
  }

  override fun dispose() {
    // runBlocking holds the disposing thread until the closure returns.
    runBlocking { HttpClientWhatsNewContentServiceClosure1x1(this@HttpClientWhatsNewContentService)(this) }
  }

  companion object {
    private val EP_NAME = ExtensionPointName<HttpClientWhatsNewContentProvider>("com.intellij.httpClient.whatsNewContentProvider")

    @JvmStatic
    fun getInstance(): HttpClientWhatsNewContentService =
      ApplicationManager.getApplication().getService(HttpClientWhatsNewContentService::class.java)
  }
}
