/*
 * Builds the console's bottom panel where the user types client messages for a bidirectional
 * stream, in an editor whose language (plain text, JSON, XML or HTML) is picked from a dropdown
 * label. Ctrl+Enter stores the text in a per-project history and emits it to the stream, and Up
 * and Down walk that history. Every language change or history step disposes the current
 * EditorPanel and builds a new one that carries over the text and caret. The history observer and
 * the current editor are released when this component is disposed.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.RestClientBundle.message
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage
import com.intellij.httpClient.http.request.run.console.HttpClientBidiClientMessagesInputHistory.EntryLanguage
import com.intellij.httpClient.http.request.run.console.HttpClientBidiClientMessagesInputHistory.HistoryEntry
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.json.JsonLanguage
import com.intellij.lang.Language
import com.intellij.lang.html.HTMLLanguage
import com.intellij.lang.xml.XMLLanguage
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.IconLoader
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFileFactory
import com.intellij.ui.ClickListener
import com.intellij.ui.EditorTextField
import com.intellij.ui.LayeredIcon
import com.intellij.ui.components.JBLabel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Cursor
import java.awt.Rectangle
import java.awt.event.MouseEvent
import java.lang.ref.WeakReference
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.SwingConstants

internal class HttpClientBidiClientMessagesInput(private val project: Project,
                                                 private val clientMessagesStream: ClientMessagesStream)
  : HttpResponseConsoleBottomComponent {
  override val component: BorderLayoutPanel = BorderLayoutPanel()

  /**
   * Created before languageLabel so the label can hold it. Its listener is only set in init, after
   * currentEditorComponent exists.
   */
  private val onChosen = FileTypeChooserListener()

  /**
   * Starts as an empty JSON editor to match LanguageLabel's default language. It is replaced, not
   * changed, on each language switch or history step.
   */
  private var currentEditorComponent = createMultilineEditor(JsonLanguage.INSTANCE, "")

  private val historyObserver = HttpClientBidiClientMessagesInputHistory.getInstance(project).observeHistory()
  private val languageLabel = LanguageLabel(onChosen)

  /**
   * Holds the draft the user was typing when Up was first pressed, so goNext can bring it back
   * after the newest history entry. Null means no draft is saved, either because no traversal is
   * under way or because the draft was blank.
   */
  private var lastInputBeforeHistoryTraversing: HistoryEntry? = null

  init {
    val title = BorderLayoutPanel().also {
      it.border = JBUI.Borders.empty()
      it.addToLeft(JLabel(message("http.client.bidi.dialog.description.label.text", clientMessagesStream.presentableName)))
      it.addToRight(languageLabel)
    }
    component.apply {
      addToTop(title)
      addToCenter(currentEditorComponent)
    }

    // A language switch keeps the current text and rebuilds the editor for the chosen language.
    onChosen.listener = {
      val oldText = currentEditorComponent.editorTextField.text
      recreateEditor(it, oldText)
    }

    // Ties the history observer's lifetime to this component.
    Disposer.register(this, historyObserver)
  }

  private fun recreateEditor(it: Language, oldText: String) {
    // The caret offset is read before the old editor is disposed. Null, for example when no editor
    // has been realized yet, becomes 0.
    val caretPosition = currentEditorComponent.editorTextField.editor?.caretModel?.offset
    // Detaches the old panel and also disposes it.
    component.removeCurrentEditorComponent()
    currentEditorComponent = createMultilineEditor(
      it,
      oldText,
      caretPosition ?: 0
    )
    component.addToCenter(currentEditorComponent)
    // Focus goes to the new editor so typing and the shortcuts keep working without a click.
    currentEditorComponent.editorTextField.requestFocus()
  }

  private fun createMultilineEditor(language: Language,
                                    text: String,
                                    initialCaretOffset: Int = 0): HttpClientBidiClientMessagesInput.EditorPanel {
    // The editor's document comes from a PSI file created in the chosen language from the given
    // text.
    val psiFile = PsiFileFactory.getInstance(project).createFileFromText(language, text)
    val document = PsiDocumentManager.getInstance(project).getDocument(psiFile)

    val editorTextField = HttpClientBidiClientMessagesInputCreateMultilineEditorEditorTextFieldClosure(initialCaretOffset, language, psiFile, document, project,
                                                                                                     language.associatedFileType)
    editorTextField.isFontInheritedFromLAF = false

    // Blank input is ignored. Otherwise the text goes to the top of the history, any saved draft
    // is dropped, and the message is emitted to the stream.
    DumbAwareAction.create {
      val text = editorTextField.text
      if (text.isNullOrBlank()) return@create
      // Uses the language this editor was built with. Any language outside the four mapped ones
      // would throw here.
      val languageAsIdentifier = getAsEntryLanguage(language)
      historyObserver.addToTop(text, languageAsIdentifier)
      lastInputBeforeHistoryTraversing = null
      clientMessagesStream.stream.tryEmit(ClientMessage(editorTextField.text))
    }.registerCustomShortcutSet(CommonShortcuts.getCtrlEnter(), editorTextField)

    // Up moves to the older entry and Down to the newer one.
    DumbAwareAction.create {
      goPrevious()
    }.registerCustomShortcutSet(CommonShortcuts.MOVE_UP, editorTextField)
    DumbAwareAction.create {
      goNext()
    }.registerCustomShortcutSet(CommonShortcuts.MOVE_DOWN, editorTextField)

    return EditorPanel(editorTextField)
  }

  private fun goPrevious() {
    // Nothing happens when there is no older entry.
    val previous = historyObserver.movePrevious() ?: return
    // The draft is saved only on the first step back, so later Up presses keep the original draft.
    if (lastInputBeforeHistoryTraversing == null) {
      val text = currentEditorComponent.editorTextField.text
      if (!text.isNullOrBlank()) {
        lastInputBeforeHistoryTraversing = HistoryEntry(text, getAsEntryLanguage(languageLabel.language))
      }
    }
    recreateEditorFromEntry(previous)
  }

  private fun goNext() {
    // When the history has no newer entry, this falls back to the saved draft. apply returns the
    // draft as it was before the block clears it, so it is restored only once. For example, after
    // typing "x", pressing Up and then Down past the newest entry, the editor shows "x" again, and
    // a further Down does nothing.
    val nextAfterCurrent = historyObserver.moveNext() ?: lastInputBeforeHistoryTraversing.apply {
      lastInputBeforeHistoryTraversing = null
    } ?: return

    recreateEditorFromEntry(nextAfterCurrent)
  }

  private fun recreateEditorFromEntry(nextAfterCurrent: HistoryEntry) {
    val language = getAsIdeLanguage(nextAfterCurrent.language)
    // An entry with null text opens an empty editor.
    val text = nextAfterCurrent.text ?: ""
    // Setting the label's language changes only its text and does not fire onChosen, so the editor
    // is rebuilt just once.
    languageLabel.language = language
    recreateEditor(language, text)
  }

  /**
   * Maps only the four languages the popup offers. Any other language throws
   * IllegalStateException.
   */
  private fun getAsEntryLanguage(language: Language): EntryLanguage {
    return when (language) {
      JsonLanguage.INSTANCE -> EntryLanguage.JSON
      HTMLLanguage.INSTANCE -> EntryLanguage.HTML
      XMLLanguage.INSTANCE -> EntryLanguage.XML
      PlainTextLanguage.INSTANCE -> EntryLanguage.TEXT
      else -> error("cannot be here")
    }
  }

  private fun getAsIdeLanguage(asIdeLanguage: EntryLanguage): Language {
    return when (asIdeLanguage) {
      EntryLanguage.JSON -> JsonLanguage.INSTANCE
      EntryLanguage.XML -> XMLLanguage.INSTANCE
      EntryLanguage.TEXT -> PlainTextLanguage.INSTANCE
      EntryLanguage.HTML -> HTMLLanguage.INSTANCE
    }
  }

  /**
   * Disposing the panel sets its isDisposed flag and, through setDisposedWith, also disposes its
   * editor field.
   */
  private fun JComponent.removeCurrentEditorComponent() {
    remove(currentEditorComponent)
    Disposer.dispose(currentEditorComponent)
  }

  override fun dispose() {
    // Earlier panels were already disposed when they were swapped out, so only the current one can
    // still need disposal here.
    if (!currentEditorComponent.isDisposed) {
      Disposer.dispose(currentEditorComponent)
    }
  }

  /**
   * Wraps one editor field with a small right-aligned hint listing the send, previous and next
   * shortcuts. isDisposed lets the outer dispose skip a panel that is already gone.
   */
  internal class EditorPanel(val editorTextField: EditorTextField) : BorderLayoutPanel(), Disposable {
    var isDisposed = false

    init {
      val controlsText = message(
        "http.client.bidi.dialog.controls.label.text",
        KeymapUtil.getFirstKeyboardShortcutText(CommonShortcuts.getCtrlEnter()),
        KeymapUtil.getFirstKeyboardShortcutText(CommonShortcuts.MOVE_UP),
        KeymapUtil.getFirstKeyboardShortcutText(CommonShortcuts.MOVE_DOWN)
      )
      val payloadControlsLabel = JBLabel(controlsText, SwingConstants.RIGHT).also {
        it.border = JBUI.Borders.empty(2, 0, 6, 1)
        it.setComponentStyle(UIUtil.ComponentStyle.SMALL)
        it.setFontColor(UIUtil.FontColor.BRIGHTER)
      }

      addToBottom(payloadControlsLabel)
      addToCenter(editorTextField)

      editorTextField.setDisposedWith(this)
    }

    override fun dispose() {
      isDisposed = true
    }
  }

  /**
   * Lets LanguageLabel be built before the callback that needs currentEditorComponent is assigned.
   * While no listener is set, invoke does nothing.
   */
  private class FileTypeChooserListener() {
    var listener: ((Language) -> Unit)? = null
    operator fun invoke(language: Language) {
      listener?.invoke(language)
    }
  }

  private class LanguageLabel(private val onChosen: FileTypeChooserListener) : @Suppress("DialogTitleCapitalization") JLabel() {

    /**
     * Remembers the open popup so a second click closes it. The weak reference keeps a closed
     * popup from being held in memory.
     */
    private var currentPopup: WeakReference<ListPopup>? = null

    /**
     * The setter only updates the shown name and does not notify onChosen.
     */
    var language: Language = JsonLanguage.INSTANCE
      set(value) {
        field = value
        text = value.displayName
      }

    init {
      horizontalTextPosition = SwingConstants.LEFT
      iconTextGap = 0
      toolTipText = message("http.client.bidi.dialog.language.label.tooltip.text")

      cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
      border = JBUI.Borders.emptyRight(2)

      var dropDownIcon = AllIcons.General.Dropdown
      val w = dropDownIcon.iconWidth
      // Keeps the right half of the dropdown icon. For width 16 the crop starts at x 8 and is 8
      // wide. For width 15 it starts at x 7 and is 8 wide.
      dropDownIcon = IconUtil.cropIcon(dropDownIcon, Rectangle(w / 2, 0, w - w / 2, dropDownIcon.iconHeight))
      icon = JBUIScale.scaleIcon(LayeredIcon(1)).also {
        it.setIcon(dropDownIcon, 0, 0, -5)
      }
      // The disabled icon is derived from the layered icon that was just built.
      disabledIcon = IconLoader.getDisabledIcon(icon)


      text = language.displayName

      object : ClickListener() {
        override fun onClick(event: MouseEvent, clickCount: Int): Boolean {
          // A popup that is still open and not disposed is closed by the click, and no new one is
          // opened.
          val oldPopup = currentPopup?.get()?.takeUnless { it.isDisposed }
          if (oldPopup != null) {
            oldPopup.dispose()
            currentPopup = null
            return true
          }
          val popup = createLanguagePopup()
          popup.showUnderneathOf(this@LanguageLabel)
          currentPopup = WeakReference(popup)
          return true
        }
      }.installOn(this)
    }

    private fun createLanguagePopup(): ListPopup {
      val languages = listOf(
        PlainTextLanguage.INSTANCE,
        JsonLanguage.INSTANCE,
        XMLLanguage.INSTANCE,
        HTMLLanguage.INSTANCE,
      ).map { language ->
        val displayName = language.displayName
        val associatedIcon = language.associatedFileType?.icon

        object : AnAction(displayName, null, associatedIcon) {
          override fun actionPerformed(e: AnActionEvent) {
            // The label is updated first, and then onChosen rebuilds the editor in the new
            // language with the existing text.
            this@LanguageLabel.language = language
            onChosen(language)
          }
        }
      }

      // Speed search lets the user type to filter the four languages. The data context comes from
      // this label.
      return JBPopupFactory.getInstance().createActionGroupPopup(
        message("http.client.bidi.dialog.language.popup.title"),
        DefaultActionGroup().also { it.addAll(languages) },
        DataManager.getInstance().getDataContext(this),
        JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
        false
      )
    }
  }
}
