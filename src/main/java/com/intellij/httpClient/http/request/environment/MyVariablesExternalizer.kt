package com.intellij.httpClient.http.request.environment

import com.intellij.util.io.DataExternalizer
import java.io.DataInput
import java.io.DataOutput

/**
 * Writes environments with their variable names: a count, then per environment its name, a count and the names.
 */
internal object MyVariablesExternalizer : DataExternalizer<List<Pair<String, Set<String>>>> {
  override fun save(out: DataOutput, value: List<Pair<String, Set<String>>>) {
    out.writeInt(value.size)
    for ((name, variables) in value) {
      out.writeUTF(name)
      out.writeInt(variables.size)
      variables.forEach(out::writeUTF)
    }
  }

  /**
   * Must read in exactly the order save writes. List(n) fills by ascending index, so each count is
   * read before its names.
   */
  override fun read(input: DataInput): List<Pair<String, Set<String>>> =
    List(input.readInt()) { input.readUTF() to List(input.readInt()) { input.readUTF() }.toSet() }
}
