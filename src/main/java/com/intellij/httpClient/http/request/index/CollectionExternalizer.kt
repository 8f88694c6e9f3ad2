package com.intellij.httpClient.http.request.index

import com.intellij.util.io.DataExternalizer
import java.io.DataInput
import java.io.DataOutput

/** Stores a collection as its size followed by each element, written by [elementExternalizer]; [factory] makes the collection read back. */
class CollectionExternalizer<T, C : Collection<T>>(
  private val elementExternalizer: DataExternalizer<T>,
  private val factory: () -> MutableCollection<T>,
) : DataExternalizer<C> {
  override fun save(out: DataOutput, value: C) {
    // The size goes first so read knows how many elements follow; save and read must keep this
    // same layout.
    out.writeInt(value.size)
    for (element in value) elementExternalizer.save(out, element)
  }

  @Suppress("UNCHECKED_CAST")
  override fun read(input: DataInput): C {
    val result = factory()
    repeat(input.readInt()) { result.add(elementExternalizer.read(input)) }
    // The cast relies on factory making a collection of type C.
    return result as C
  }
}
