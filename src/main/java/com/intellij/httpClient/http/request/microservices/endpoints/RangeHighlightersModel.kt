/*
 * Keeps editor range highlighters in a set, exposes them as a mutable collection, and answers
 * offset queries by scanning the whole set. add also records lastAddedElement, and removeInvalid
 * drops invalid or zero-length highlighters from the set and removes them from the given editor
 * through HighlightManager.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.highlighting.HighlightManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Segment
import kotlin.collections.AbstractMutableCollection

class RangeHighlightersModel(private val project: Project) : AbstractMutableCollection<RangeHighlighter>() {
  private val rangeHighlighters: MutableSet<RangeHighlighter> = mutableSetOf()

  /**
   * Updated by every add, even when the element was already present; reading it before the first
   * add throws.
   */
  lateinit var lastAddedElement: RangeHighlighter
    private set

  fun getNextRangeHighlighter(offset: Int): RangeHighlighter? =
    rangeHighlighters.asSequence()
      .filter { it.startOffset >= offset }
      .minByOrNull { it.startOffset }

  /**
   * Takes the highlighter whose start is closest at or before offset, and returns it only if its
   * range contains offset; with ranges 0-10 and 5-8 and offset 9, 5-8 is picked and fails, so the
   * result is null even though 0-10 covers 9.
   */
  fun findRangeHighlighter(offset: Int): RangeHighlighter? =
    rangeHighlighters.asSequence()
      .filter { it.startOffset <= offset }
      .maxByOrNull { it.startOffset }
      ?.takeIf { it.contains(offset) }

  fun hasRangeHighlighterInOffset(offset: Int): Boolean = findRangeHighlighter(offset) != null

  /**
   * A highlighter counts only by its start, with both segment bounds inclusive, so one that starts
   * before the segment but overlaps it is not found.
   */
  fun hasRangeHighlightersInSegment(segment: Segment): Boolean =
    rangeHighlighters.asSequence()
      .filter { it.startOffset >= segment.startOffset && it.startOffset <= segment.endOffset }
      .any()

  fun removeInvalid(editor: Editor) {
    val highlightManager = HighlightManager.getInstance(project)
    rangeHighlighters.filter { !it.isValid || it.startOffset == it.endOffset }.also { invalidHighlighters ->
      rangeHighlighters.removeAll(invalidHighlighters.toSet())
      invalidHighlighters.forEach { highlightManager.removeSegmentHighlighter(editor, it) }
    }
  }

  override val size: Int
    get() = rangeHighlighters.size

  // iterates over a snapshot of the highlighters
  override fun iterator(): MutableIterator<RangeHighlighter> =
    rangeHighlighters.map { it }.toMutableList().listIterator()

  override fun add(element: RangeHighlighter): Boolean {
    return rangeHighlighters.add(element).also { lastAddedElement = element }
  }

  override fun remove(element: RangeHighlighter): Boolean = rangeHighlighters.remove(element)

  override fun clear() = rangeHighlighters.clear()
}
