/*
 * Builds and queries a file-based index that maps lowercased HTTP request header names to the
 * header fields found in request files, for suggesting header names and values. The indexer walks
 * each request block of a request file, keeps headers whose names use only letters, digits or
 * allowed symbols, skips values containing variables, and stores a case-normalized name with the
 * literal value. Queries search project content plus scratch files. Name lookup returns the most
 * common spelling for each key. Value lookup counts occurrences so that the value currently being
 * typed is offered only if it appears more than once.
 */
package com.intellij.httpClient.http.request.index

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.ide.scratch.ScratchesSearchScope
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.ProjectScope
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.IOUtil
import com.intellij.util.io.KeyDescriptor
import java.io.DataInput
import java.io.DataOutput
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

object HttpRequestHeaderIndex {
  private val HEADER_VALUE_INDEX_ID: ID<String, List<HeaderField>> = ID.create("http.request.headers.values.index")
  private const val HEADER_NAME_SYMBOLS = "!#\$%&'*+-.^_`|~"
  private val HEADER_NAME_SEPARATORS = "-~.".toCharArray()

  private val CONTENT_TYPE_HEADERS = setOf("accept", "content-type")

  @JvmStatic
  fun getAllHeaders(project: Project, currentHeaderValue: String): List<String> {
    val scope = ProjectScope.getContentScope(project).uniteWith(ScratchesSearchScope.getScratchesScope(project))

    // Drops the key equal to the lowercased current value unless it occurs more than once in
    // scope, so a header seen only where it is being typed is not suggested back. Keys with no
    // fields in scope get a null name and are removed by mapNotNull.
    return FileBasedIndex.getInstance().getAllKeys(HEADER_VALUE_INDEX_ID, project)
      .filterNot  { currentHeaderValue.lowercase() == it && !it.headerHasMoreThanOneOccurrences(scope) }
      .mapNotNull { it.getPresentableHeaderName(scope) }
  }

  private fun String.headerHasMoreThanOneOccurrences(scope: GlobalSearchScope): Boolean {
    val occurrences = AtomicInteger()

    // Returning false stops processing, so counting ends once more than one field is seen. For
    // example, two files with one field each give 1 and then 2, and the method returns true.
    FileBasedIndex.getInstance().processValues(HEADER_VALUE_INDEX_ID, this, null, { _, value ->
      occurrences.addAndGet(value.size) <= 1
    }, scope)

    return occurrences.get() > 1
  }

  private fun String.getPresentableHeaderName(scope: GlobalSearchScope): String? {
    // Counts each stored spelling and picks the most frequent; maxByOrNull keeps the first one on
    // a tie. It returns null when no fields exist in scope.
    return FileBasedIndex.getInstance().getValues(HEADER_VALUE_INDEX_ID, this, scope)
      .asSequence()
      .flatten()
      .groupingBy { it.name }
      .eachCount()
      .maxByOrNull { it.value }
      ?.key
  }

  @JvmStatic
  fun getAllHeaderValues(project: Project, header: String, currentValue: String): Set<String> {
    // "accept" and "content-type" share suggestions, so asking for either unions the values stored
    // under both keys; reduce is safe because the set is non-empty.
    return if (header.lowercase() in CONTENT_TYPE_HEADERS) {
      CONTENT_TYPE_HEADERS.map {
        getValuesFromIndex(project, it, currentValue)
      }.reduce { a, b -> a.union(b) }
    }
    else {
      getValuesFromIndex(project, header, currentValue)
    }
  }

  private fun collectHeadersValues(file: HttpRequestPsiFile): Map<String, MutableList<HeaderField>> {
    val result = mutableMapOf<String, MutableList<HeaderField>>()
    val substitutor = HttpRequestVariableSubstitutor.empty()

    for (requestBlock in HttpRequestPsiUtils.getRequestBlocks(file)) {
      for (headerField in requestBlock.request.headerFieldList) {
        if (headerField.name.isValidHeaderName()) {
          // The key is created before the value checks, so a valid name whose values all contain
          // variables is still indexed with an empty list.
          val headerValues = result.getOrPut(headerField.name.lowercase()) { mutableListOf() }
          val headerFieldValue = headerField.headerFieldValue ?: continue

          // Skip values with variables, as they change during substitution.
          if (headerFieldValue.dynamicVariableList.isNotEmpty()) continue
          if (headerFieldValue.variableList.isNotEmpty()) continue

          val value = headerField.getValue(substitutor)
          if (value.isNotBlank()) {
            // Only the name is normalized; the value is stored as substituted with an empty
            // substitutor.
            headerValues.add(HeaderField(headerField.name.normalize(), value))
          }
        }
      }
    }

    return result
  }

  private fun getValuesFromIndex(project: Project, header: String, currentValue: String): Set<String> {
    val scope = ProjectScope.getContentScope(project).uniteWith(ScratchesSearchScope.getScratchesScope(project))

    val values = FileBasedIndex.getInstance().getValues(HEADER_VALUE_INDEX_ID, header.lowercase(), scope)
    return values.asSequence()
      .flatten()
      .map { it.value }
      .groupingBy { it }
      .eachCount()
      .filter { it.key != currentValue || it.value > 1 }
      .keys
  }

  /**
   * An empty name passes, because all() is true on an empty string.
   */
  private fun String.isValidHeaderName(): Boolean = all { it in HEADER_NAME_SYMBOLS || it.isLetterOrDigit() }

  private fun String.normalize(): String {
    val builder = StringBuilder()
    var currentIndex = 0

    // Each part between separators is recased, then the run of symbol characters that follows it
    // in the original string is copied back. For example, "content-type" becomes "Content", then
    // "-", then "Type".
    split(*HEADER_NAME_SEPARATORS).forEach {
      currentIndex += it.length

      builder.append(it.toCapitalOrUpper())
      while (currentIndex < length && this[currentIndex] in HEADER_NAME_SYMBOLS) {
        builder.append(this[currentIndex])
        currentIndex++
      }
    }

    return builder.toString()
  }

  private fun String.toCapitalOrUpper(): String {
    // All-uppercase parts such as "ID" stay unchanged, and a lone "x" keeps its case, so
    // "x-api-key" becomes "x-Api-Key".
    if (all { it.isUpperCase() }) return this

    return when (lowercase()) {
      "x" -> this
      else -> "${this[0].uppercaseChar()}${substring(1).lowercase()}"
    }
  }

  class HttpRequestHeadersValuesIndex : FileBasedIndexExtension<String, List<HeaderField>>() {
    override fun getName(): ID<String, List<HeaderField>> = HEADER_VALUE_INDEX_ID

    override fun getIndexer(): DataIndexer<String, List<HeaderField>, FileContent> {
      return DataIndexer { inputData ->
        val file = inputData.psiFile as? HttpRequestPsiFile ?: return@DataIndexer emptyMap()
        collectHeadersValues(file)
      }
    }

    override fun getKeyDescriptor(): KeyDescriptor<String> = EnumeratorStringDescriptor.INSTANCE

    override fun dependsOnFileContent(): Boolean = true

    override fun getInputFilter(): FileBasedIndex.InputFilter = HttpRequestFilesInputFilter()

    override fun getVersion(): Int = 4

    override fun getValueExternalizer(): DataExternalizer<List<HeaderField>> {
      // Each field is written as two UTF strings, name and then value, and is read back in the
      // same order.
      return CollectionExternalizer(object : DataExternalizer<HeaderField> {
        override fun save(out: DataOutput, value: HeaderField) {
          IOUtil.writeUTF(out, value.name)
          IOUtil.writeUTF(out, value.value)
        }

        override fun read(input: DataInput): HeaderField {
          val name = IOUtil.readUTF(input)
          val value = IOUtil.readUTF(input)
          return HeaderField(name, value)
        }
      }) { mutableListOf() }
    }
  }

  data class HeaderField(val name: String, val value: String)
}
