/*
 * Turns a stream of text messages into lines. Content is buffered and cut at each '\n', and each
 * complete line is emitted with trailing CR/LF removed, while the unterminated tail waits for more
 * text. A non-content message or a cancellation emits that tail as a partial line.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.util.TextRange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun Flow<CommonClientResponseBody.TextStream.Message>.transformToLines(isCancelled: () -> Boolean = { false }): Flow<HttpResponseLine> {
  val lineBuffer = StringBuilder()
  return flow {
    // Checked once per message; the buffer is emitted but not cleared, so each later message while
    // cancelled emits the same text again.
    collect { message ->
      if (isCancelled()) {
        if (lineBuffer.isNotEmpty()) {
          emit(HttpResponseLine(lineBuffer.toString().trimEnd { it.isEOLtoClean() }, partial = true))
        }
        return@collect
      }
      when (message) {
        is CommonClientResponseBody.TextStream.Message.Content -> {
          lineBuffer.append(message.value)
          // Ranges index into the live buffer, so the delete runs only after the fold finishes;
          // "ab\ncd" yields [0,3), emits "ab" and keeps "cd".
          splitLines(lineBuffer)
            .let { lines ->
              // Emits every complete line; stops without trimming the buffer once cancelled
              lines.fold(null as TextRange?) { _, lineRange ->
                val line = lineRange.subSequence(lineBuffer).toString()
                val last = isCancelled()
                emit(HttpResponseLine(line.trimEnd { it.isEOLtoClean() }, last))
                if (last) return@collect
                lineRange
              }
            }?.let { range ->
              lineBuffer.delete(0, range.endOffset)
            }
        }
        else -> {
          if (lineBuffer.isNotEmpty()) {
            emit(HttpResponseLine(lineBuffer.toString().trimEnd { it.isEOLtoClean() }, partial = true))
          }
          else {
            // A null line marks a non-content message when nothing is buffered.
            emit(HttpResponseLine(null, partial = true))
          }
        }
      }
    }
  }
}

private fun findNextSpanFrom(chars: CharSequence, from: Int = 0): TextRange? {
  val spanEnd = chars.indexOf('\n', from)
  // The range includes the '\n', so its end offset is where the next search starts.
  return if (spanEnd != -1) TextRange(from, spanEnd + 1) else null
}

internal fun splitLines(chars: CharSequence): Sequence<TextRange> {
  return generateSequence({ findNextSpanFrom(chars) }) { findNextSpanFrom(chars, it.endOffset) }
}

/**
 * Used by trimEnd, so "ab\r\n" becomes "ab".
 */
internal fun Char?.isEOLtoClean(): Boolean = this == '\n' || this == '\r'
