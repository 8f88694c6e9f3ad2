package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.http.request.run.console.HttpClientBidiClientMessagesInputHistory.EntryLanguage
import com.intellij.openapi.project.Project
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** The history of the messages sent from the streaming input, as the project service keeps it. */
class HttpClientBidiClientMessagesInputHistoryTest {
  @Test
  fun `the history keeps the newest 50 messages and is walked from the newest back to the input line`() {
    val history = HttpClientBidiClientMessagesInputHistory.getInstance(Project(null))
    val observer = history.observeHistory()
    // 52 entries go in and the two oldest drop out, leaving m3 as the oldest at index 49.
    for (i in 1..52) observer.addToTop("m$i", EntryLanguage.JSON)
    assertEquals(50, history.historySize)
    assertEquals("m3", history.historyAt(49)?.text)

    assertEquals("m52", observer.movePrevious()?.text)
    assertEquals("m51", observer.movePrevious()?.text)
    // a message sent meanwhile from another input keeps this one on the same entry
    history.observeHistory().addToTop("other", EntryLanguage.TEXT)
    // Moving forward from m51 passes m52, then the entry added by the other input.
    assertEquals("m52", observer.moveNext()?.text)
    assertEquals("other", observer.moveNext()?.text)
    // Past the newest entry comes null, the input line, and moving further stays there.
    assertNull(observer.moveNext())
    assertNull(observer.moveNext())
  }
}
