// Stand-in for the host IDE's console view: only the members this code calls. Its text is kept in the document of
// an editor and written to standard output as it is printed; text of an attached process is printed too. A console
// whose owner flushes it itself (the authorization log, which folds its text once printed) is written as its editor
// shows it, each collapsed fold region as its placeholder, when a batch of folding is done.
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
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.ex.FoldingListener;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Comparator;

public class ConsoleViewImpl extends JPanel implements ConsoleView {
  private final EditorImpl myEditor = new EditorImpl(new Document(""));
  private final java.util.List<Filter> myFilters = new java.util.concurrent.CopyOnWriteArrayList<>();
  private volatile boolean myOwnerFlushes;
  /** The end of the text written to standard output. */
  private int myShown;

  public ConsoleViewImpl(Project project, boolean viewer) {
    super(new BorderLayout());
    add(myEditor.getComponent(), BorderLayout.CENTER);
    myEditor.getFoldingModel().addListener(new FoldingListener() {
      @Override
      public void onFoldProcessingEnd() {
        if (!myOwnerFlushes) return;
        synchronized (myEditor.getDocument()) {
          show(getVisibleText(myShown));
        }
      }
    }, this);
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    Document document = myEditor.getDocument();
    synchronized (document) {
      document.insertString(document.getTextLength(), text);
      if (!myOwnerFlushes) show(text);
    }
  }

  private void show(String text) {
    synchronized (myEditor.getDocument()) {
      System.out.print(text);
      System.out.flush();
      myShown = myEditor.getDocument().getTextLength();
    }
  }

  /** The text as the editor shows it: each collapsed fold region, unless inside another, as its placeholder. */
  public String getVisibleText() {
    return getVisibleText(0);
  }

  private String getVisibleText(int from) {
    String text = getText();
    FoldRegion[] regions = myEditor.getFoldingModel().getAllFoldRegions();
    Arrays.sort(regions, Comparator.comparingInt(FoldRegion::getStartOffset).thenComparingInt(region -> -region.getEndOffset()));
    StringBuilder shown = new StringBuilder();
    int offset = from;
    for (FoldRegion region : regions) {
      if (region.isExpanded() || region.getStartOffset() < offset) continue;
      shown.append(text, offset, region.getStartOffset()).append(region.getPlaceholderText());
      offset = region.getEndOffset();
    }
    return shown.append(text.substring(offset)).toString();
  }

  @Override
  public void clear() {
    synchronized (myEditor.getDocument()) {
      myEditor.getDocument().setText("");
      myShown = 0;
    }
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
    // There are no actions here. The platform console offers its own, such as scrolling to the end
    // and clearing the console.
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

  /**
   * Unlike the platform, which writes pending text into the editor, this only stops print from
   * writing to standard output. From then on, text is written only when a batch of folding ends.
   */
  public void flushDeferredText() {
    myOwnerFlushes = true;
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
