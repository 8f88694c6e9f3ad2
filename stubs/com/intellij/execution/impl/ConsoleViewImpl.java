// Stand-in for the host IDE's console view: only the members this code calls. Its text is kept in the document of
// an editor and written to standard output as it is printed; text of an attached process is printed too.
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class ConsoleViewImpl extends JPanel implements ConsoleView {
  private final EditorImpl myEditor = new EditorImpl(new Document(""));
  private final java.util.List<Filter> myFilters = new java.util.concurrent.CopyOnWriteArrayList<>();

  public ConsoleViewImpl(Project project, boolean viewer) {
    super(new BorderLayout());
    add(myEditor.getComponent(), BorderLayout.CENTER);
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    Document document = myEditor.getDocument();
    synchronized (document) {
      document.insertString(document.getTextLength(), text);
    }
    System.out.print(text);
    System.out.flush();
  }

  @Override
  public void clear() {
    myEditor.getDocument().setText("");
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        print(event.getText(), ConsoleViewContentType.NORMAL_OUTPUT);
      }
    });
  }

  @Override
  public void addMessageFilter(Filter filter) {
    myFilters.add(filter);
  }

  /** The link that the message filters make of the text at [offset] (what a click there runs), or null. */
  public HyperlinkInfo getHyperlinkAt(int offset) {
    String text = getText();
    int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
    int lineEnd = text.indexOf('\n', offset) < 0 ? text.length() : text.indexOf('\n', offset) + 1;
    for (Filter filter : myFilters) {
      Filter.Result result = filter.applyFilter(text.substring(lineStart, lineEnd), lineEnd);
      if (result != null && result.getHighlightStartOffset() <= offset && offset < result.getHighlightEndOffset()) return result.getHyperlinkInfo();
    }
    return null;
  }

  @Override
  public AnAction[] createConsoleActions() {
    return AnAction.EMPTY_ARRAY;
  }

  public EditorImpl getEditor() {
    return myEditor;
  }

  /** The text printed so far. */
  public String getText() {
    return myEditor.getDocument().getText();
  }

  /** What the console offers to actions under [dataId]; null for nothing. */
  public Object getData(String dataId) {
    return null;
  }

  public void flushDeferredText() {
  }

  public void addNotificationComponent(JComponent component) {
    add(component, BorderLayout.NORTH);
  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public void dispose() {
  }
}
