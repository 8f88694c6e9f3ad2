/*
 * Maps each environment name to the set of its variable names, read from environment JSON files.
 * Only files the input filter accepts are read. A file whose parsed form is not JSON indexes
 * nothing. The string-set values are written through an externalizer given a linked-set factory.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.http.request.index.CollectionExternalizer
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor

/**
 * Environment files by the environments they declare: environment name to the names of its variables.
 */
class HttpRequestEnvironmentIndex : FileBasedIndexExtension<String, Set<String>>() {
  override fun getName(): ID<String, Set<String>> = INDEX_ID

  override fun getInputFilter(): FileBasedIndex.InputFilter = HttpRequestEnvironmentInputFilter

  override fun getKeyDescriptor(): KeyDescriptor<String> = EnumeratorStringDescriptor.INSTANCE

  override fun getValueExternalizer(): DataExternalizer<Set<String>> = CollectionExternalizer(EnumeratorStringDescriptor.INSTANCE) { linkedSetOf() }

  /**
   * Raising this version makes the IDE drop and rebuild the stored index, as it must whenever the
   * indexer's output changes.
   */
  override fun getVersion(): Int = 1

  override fun dependsOnFileContent(): Boolean = true

  override fun getIndexer(): DataIndexer<String, Set<String>, FileContent> = DataIndexer { content ->
    (content.psiFile as? JsonFile)?.let { getVariablesFromFile(it) } ?: emptyMap()
  }

  companion object {
    @JvmField
    val INDEX_ID: ID<String, Set<String>> = ID.create("http.request.environment.index")

    /** Each top-level object property is an environment; its properties are the variables. */
    @JvmStatic
    fun getVariablesFromFile(file: JsonFile): Map<String, Set<String>> {
      // An array, a scalar or an empty file has no object root, so it declares no environments.
      val root = file.topLevelValue as? JsonObject ?: return emptyMap()
      // Non-object values are skipped, a repeated environment name keeps its last object, and
      // repeated variables collapse: {"dev": {"a": 1, "b": 2}, "n": 1} gives dev to {a, b}.
      return root.propertyList.mapNotNull { env ->
        (env.value as? JsonObject)?.let { env.name to it.propertyList.map { variable -> variable.name }.toSet() }
      }.toMap()
    }
  }
}
