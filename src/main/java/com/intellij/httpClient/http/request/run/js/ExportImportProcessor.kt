package com.intellij.httpClient.http.request.run.js

import com.intellij.httpClient.execution.HttpClientExecutorBundle

/**
 * Turns the ES module lines of a script into plain script: `import` statements are removed and listed, `export`
 * keywords are removed and the exported names listed. Removed text keeps its line breaks, so lines stay where they were.
 *
 * Supported: `import d from 'm'`, `import * as ns from 'm'`, `import { a, b as c } from 'm'` (also `d, {...}` and
 * `d, * as ns`); `export function|class|var|let|const name`, `export default <expression or declaration>`,
 * `export { a, b as c }`.
 */
class ExportImportProcessor(private val text: String) {
  /** A name and its offset in the script text. */
  data class Name(val value: String, val offset: Int)

  /** [exportName] is the name importers use, [runtimeName] the name the value has in the module's scope. */
  data class Export(val isDefault: Boolean, val exportName: Name, val runtimeName: Name)

  /** [exportName] is the exported name, [runtimeName] the name the importing script uses. */
  data class ImportItem(val exportName: Name, val runtimeName: Name)

  /**
   * [from] is the module path, [defaultName] the default import, [namespace] the `* as` name; each
   * carries its offset in the script.
   */
  data class Import(val from: Name, val defaultName: Name?, val namespace: Name?, val items: List<ImportItem>) {
    /** The export each named item takes; an item the module does not export is an error at the item. */
    @Throws(ExportImportProcessingException::class)
    fun match(exports: List<Export>): List<Pair<ImportItem, Export>> {
      // A default import needs a default export; the error points at the default name.
      if (defaultName != null && exports.none { it.isDefault }) {
        throw ExportImportProcessingException(defaultName.offset, HttpClientExecutorBundle.message(
          "http.client.export.import.processor.not.exported.message", "default", from.value))
      }
      // Items match only non-default exports, by export name; with duplicates the first wins. The
      // namespace import is not checked.
      return items.map { item ->
        item to (exports.find { !it.isDefault && it.exportName.value == item.exportName.value }
                 ?: throw ExportImportProcessingException(item.exportName.offset, HttpClientExecutorBundle.message(
                   "http.client.export.import.processor.not.exported.message", item.exportName.value, from.value)))
      }
    }
  }

  /**
   * [vanillaJs] has the same line breaks as the script, so a line number in it is a line number in
   * the script.
   */
  data class Result(val exports: List<Export>, val imports: List<Import>, val vanillaJs: String)

  @Throws(ExportImportProcessingException::class)
  fun process(): Result {
    val exports = mutableListOf<Export>()
    val imports = mutableListOf<Import>()
    val out = StringBuilder()
    var last = 0
    /**
     * Only a keyword at the start of a line, after spaces or tabs, and followed by whitespace
     * counts: `export{` or `exports.x` are left as they are.
     */
    for (statement in STATEMENT.findAll(text)) {
      val start = statement.range.first
      out.append(text, last, start)
      // From here, [last] is just past the keyword and its whitespace; the export branches read
      // [rest] from there.
      last = statement.range.last + 1
      val keyword = statement.groupValues[1]
      if (keyword == "import") {
        // An import must fit on one line, which is matched whole: `import a from 'm'; f()` is
        // unsupported.
        val end = text.indexOf('\n', start).let { if (it == -1) text.length else it }
        val match = IMPORT.matchEntire(text.substring(start, end).trimEnd())
                    ?: throw ExportImportProcessingException(start, HttpClientExecutorBundle.message(
                      "http.client.export.import.processor.unsupported.message", "import"))
        imports += toImport(match, start)
        // The newline itself is not removed: [last] stops before it, so it is copied with the next
        // chunk.
        out.append(blank(text.substring(start, end)))
        last = end
        continue
      }
      val rest = text.substring(last)
      // The declaration must start right after `export`; a match further on does not count.
      val declaration = DECLARATION.find(rest)?.takeIf { it.range.first == 0 }
      val isDefault = rest.startsWith("default")
      when {
        declaration != null -> {
          val name = declaration.groups[2]!!
          val nameOffset = last + name.range.first
          exports += Export(false, Name(name.value, nameOffset), Name(name.value, nameOffset))
          // Only the `export` keyword goes: `export const a = 1` becomes `const a = 1`.
          out.append(blank(text.substring(start, last)))
        }
        isDefault -> {
          val afterDefault = last + "default".length
          val named = DECLARATION.find(text.substring(afterDefault).trimStart())
            ?.takeIf { it.range.first == 0 && (it.groupValues[1].startsWith("function") || it.groupValues[1] == "class") }
          if (named != null) {
            val nameOffset = text.indexOf(named.groupValues[2], afterDefault)
            exports += Export(true, Name("default", start), Name(named.groupValues[2], nameOffset))
            // Only `export default` goes; the function or class keeps its name, which is the
            // runtime name.
            out.append(blank(text.substring(start, afterDefault)))
          }
          else {
            // An anonymous default value gets a name: `export default 42;` becomes `var
            // __default_export__ = 42;`.
            exports += Export(true, Name("default", start), Name(DEFAULT_EXPORT_NAME, start))
            out.append("var $DEFAULT_EXPORT_NAME =")
          }
          last = afterDefault
        }
        rest.startsWith("{") -> {
          val close = rest.indexOf('}')
          if (close == -1) throw ExportImportProcessingException(start, HttpClientExecutorBundle.message(
            "http.client.export.import.processor.unsupported.message", "export"))
          // The items start just after `{`. In an export, the name before `as` is the runtime
          // name: `a as b` exports `a` as `b`.
          for ((runtime, exported) in parseItems(rest.substring(1, close), last + 1)) {
            exports += Export(false, exported, runtime)
          }
          // A `;` directly after `}` is removed with the statement.
          val end = if (rest.startsWith(";", close + 1)) close + 2 else close + 1
          out.append(blank(text.substring(start, last + end)))
          last += end
        }
        else -> throw ExportImportProcessingException(start, HttpClientExecutorBundle.message(
          "http.client.export.import.processor.unsupported.message", "export"))
      }
    }
    out.append(text, last, text.length)
    return Result(exports, imports, out.toString())
  }

  /**
   * Offsets in [match] are relative to the statement, so [start] is added to each.
   */
  private fun toImport(match: MatchResult, start: Int): Import {
    fun name(index: Int) = match.groups[index]?.let { Name(it.value, start + it.range.first) }
    val items = match.groups[3]?.let { parseItems(it.value, start + it.range.first) } ?: emptyList()
    // Groups: 1 default name, 2 namespace, 3 braced list, 5 path (4 is the quote, so both quotes
    // are the same). Group 5 is not optional.
    return Import(name(5)!!, name(1), name(2), items.map { (exported, runtime) -> ImportItem(exported, runtime) })
  }

  /** The `a` and `b as c` items of a list: pairs of the name before and after `as`. */
  private fun parseItems(list: String, offset: Int): List<Pair<Name, Name>> =
    ITEM.findAll(list).map { item ->
      val first = Name(item.groupValues[1], offset + item.groups[1]!!.range.first)
      // Without `as`, both names are the same: `a` gives (a, a).
      val second = item.groups[2]?.let { Name(it.value, offset + it.range.first) } ?: first
      first to second
    }.toList()

  /**
   * Keeps `\r` too, so CRLF text keeps its line ends: "export {\r\n a\r\n}" gives "\r\n\r\n".
   */
  private fun blank(removed: String): String = removed.filter { it == '\n' || it == '\r' }

  private companion object {
    const val DEFAULT_EXPORT_NAME = "__default_export__"
    val STATEMENT = Regex("""(?m)^[ \t]*(import|export)\s+""")
    val IMPORT = Regex("""[ \t]*import\s+(?:([\w$]+)\s*,?\s*)?(?:\*\s+as\s+([\w$]+)\s*|\{([^}]*)}\s*)?from\s+(['"])([^'"]+)\4\s*;?""")
    val DECLARATION = Regex("""(function\s*\*?|class|var|let|const)\s+([\w$]+)""")
    val ITEM = Regex("""([\w$]+)(?:\s+as\s+([\w$]+))?""")
  }
}
