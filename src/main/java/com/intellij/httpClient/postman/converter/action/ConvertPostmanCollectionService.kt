package com.intellij.httpClient.postman.converter.action

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.postman.converter.PostmanCollectionConverter
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpEnvItem
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.nio.file.Files
import java.nio.file.Path
import kotlin.coroutines.cancellation.CancellationException

private const val ENV_FILE_NAME = "http-client.env.json"
private const val PRIVATE_ENV_FILE_NAME = "http-client.private.env.json"
private const val NOTIFICATION_GROUP = "HTTP Client Postman Conversion"

/**
 * Converts a collection in the background and writes the .http file, its response files and its environment next to
 * the collection (or into the project folder, for a collection from outside the project). Auth secrets go to the
 * private environment file. A Postman environment file, when given, becomes an environment of the same name.
 * Failures are reported as a notification.
 */
@Service(Service.Level.PROJECT)
internal class ConvertPostmanCollectionService(private val project: Project, private val coroutineScope: CoroutineScope) {
  fun convert(collectionFile: VirtualFile, environmentFile: VirtualFile?) {
    coroutineScope.launch(Dispatchers.IO) {
      try {
        // Reading PSI requires a read action. A null result means the file is not a collection.
        val result = readAction { PostmanCollectionConverter(project, collectionFile).convertCollection() }
        if (result == null) {
          notifyError(RestClientBundle.message("http.client.postman.converter.convert.error.not.collection", collectionFile.name))
          return@launch
        }
        val basePath = project.basePath
        // For a collection inside the project, or when there is no project folder, files go beside
        // the collection. Otherwise they go into the project folder.
        val directory = if (basePath == null || collectionFile.path.startsWith("$basePath/")) collectionFile.toNioPath().parent
        else Path.of(basePath)

        // Files.writeString creates the file or truncates an existing one, so a .http file of the
        // same name is overwritten.
        Files.writeString(directory.resolve("${result.httpFileInfo.fileName}.http"), result.httpFileInfo.content)
        val responses = result.httpResponses
        if (responses.responses.isNotEmpty()) {
          // createDirectories also succeeds when the folder already exists.
          val responsesDirectory = Files.createDirectories(directory.resolve(responses.folderName))
          responses.responses.forEach { Files.writeString(responsesDirectory.resolve(it.name), it.content) }
        }
        result.httpEnvInfo?.let {
          mergeEnvironment(directory.resolve(ENV_FILE_NAME), it.name, it.envItems)
          // Auth secrets go only to the private file, never into the shared environment file.
          mergeEnvironment(directory.resolve(PRIVATE_ENV_FILE_NAME), it.name, it.authEnv)
        }
        environmentFile?.let { convertEnvironment(it, directory) }
      }
      catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine ends as cancelled, not with an error
        // notification.
        throw e
      }
      catch (e: Exception) {
        notifyError(RestClientBundle.message("http.client.postman.converter.convert.error.text", collectionFile.name, e.message))
      }
    }
  }

  /**
   * A Postman environment ({"name", "values": [{"key", "value", "enabled"}]}) adds its enabled values to the environment
   * of its name.
   */
  private fun convertEnvironment(environmentFile: VirtualFile, directory: Path) {
    val root = postmanMapper.readTree(environmentFile.toNioPath().toFile())
    // enabled counts as true when it is missing. Items without a key are dropped, and a missing
    // value becomes "".
    val items = root.path("values").filter { it.path("enabled").asBoolean(true) && it.hasNonNull("key") }
      .map { HttpEnvItem(it.get("key").asText(), it.path("value").asText()) }
    // Without a "name" field the environment is named after the file.
    mergeEnvironment(directory.resolve(ENV_FILE_NAME), root.path("name").asText(environmentFile.name), items)
  }

  /**
   * Puts the items into the environment [name] of an environment file, keeping what the file holds already.
   */
  private fun mergeEnvironment(file: Path, name: String, items: List<HttpEnvItem>) {
    // An empty list leaves the file untouched and does not create it.
    if (items.isEmpty()) return
    // A file whose root is not a JSON object throws here. The exception reaches convert and is
    // reported as a notification.
    val root = if (Files.exists(file)) postmanMapper.readTree(file.toFile()) as ObjectNode else postmanMapper.createObjectNode()
    val environment = root.get(name) as? ObjectNode ?: root.putObject(name)
    // An item with a name that is already there replaces the earlier value.
    items.forEach { environment.put(it.name, it.value) }
    Files.writeString(file, postmanMapper.writerWithDefaultPrettyPrinter().writeValueAsString(root))
  }

  private fun notifyError(content: String) {
    Notification(NOTIFICATION_GROUP, RestClientBundle.message("http.client.postman.converter.convert.error.title"), content,
                 NotificationType.ERROR).notify(project)
  }
}
