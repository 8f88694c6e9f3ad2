/*
 * After an HTTP request runs from a scratch file, adds a reference to the saved response file to
 * the request's text, then tidies the editors that show that document. The document is changed
 * inside a write command. Afterwards any caret that the new text pushed into a difference-file
 * reference is moved one line up. A one-shot folding listener then collapses the newly made fold
 * region once the editor's folding pass has finished. Response references for these requests are
 * searched within the scratches scope.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.codeInsight.folding.impl.FoldingUtil;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocComment;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoLogResponseTag;
import com.intellij.httpClient.http.request.psi.HttpDifferenceFile;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.ide.scratch.ScratchesSearchScope;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ex.FoldingListener;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpScratchRequestPostProcessor extends HttpRequestFilePostProcessor {

  public HttpScratchRequestPostProcessor(@NotNull SmartPsiElementPointer<HttpRequest> httpRequestPtr) {
    super(httpRequestPtr);
  }

  /**
   * Runs only on the event dispatch thread, which the assertion below checks, because it writes to
   * the document and moves carets and folds in open editors.
   */
  @Override
  @RequiresEdt
  protected void updateRequest(@NotNull Document document, @NotNull HttpRequest request, @Nullable HttpRequestResponseFileResult responseFileName) {
    ThreadingAssertions.assertEventDispatchThread();

    // A no-log-response tag in the request's doc comment turns off the response reference
    // entirely, so the document is left untouched.
    HttpDocComment docComment = HttpRequestPsiUtils.findDocComment(request);
    if (docComment != null && ContainerUtil.exists(docComment.getTags(), it -> it instanceof HttpDocNoLogResponseTag)) {
      return;
    }

    // Editors are collected before the document changes; they are needed for the caret and fold
    // steps after the insertion.
    List<Editor> editors = getEditors(request.getProject(), document);

    // Only an exact file result names a file that can be referenced; any other result, or null,
    // leaves the request unchanged.
    if (!(responseFileName instanceof HttpRequestResponseFileResult.ExactFile exactFile)) {
      return;
    }
    String fileName = exactFile.getFileName();

    // An empty file name would yield a bare "<> " reference, so nothing is inserted.
    if (StringUtil.isNotEmpty(fileName)) {
      var pattern = "<> " + fileName;

      // The insertion runs in a write command so it can be undone. The lambda returns the offset
      // where the text went, which later locates the fold region.
      int insertedOffset = WriteCommandAction.writeCommandAction(request.getProject()).compute(() -> {
        int offset;
        List<HttpDifferenceFile> diffFiles = request.getDifferenceFileList();
        // With existing references, the new one goes right before the first of them and ends with
        // a newline, so the newest reference comes first. Without any, it is appended after the
        // request's end, preceded by a blank line.
        if (!diffFiles.isEmpty()) {
          offset = diffFiles.get(0).getTextRange().getStartOffset();
          document.insertString(offset, pattern + "\n");
        }
        else {
          offset = request.getTextRange().getEndOffset();
          document.insertString(offset, "\n\n" + pattern);
        }
        return offset;
      });

      // Read again after the write so the list includes the reference that was just inserted.
      List<HttpDifferenceFile> diffFiles = request.getDifferenceFileList();
      moveCaretsToRespectFoldings(editors, diffFiles);
      foldWhenFoldRegionIsReady(editors, insertedOffset);
    }
  }

  public static @NotNull GlobalSearchScope getResponseReferencesSearchScope(@NotNull Project project) {
    return ScratchesSearchScope.getScratchesScope(project);
  }

  /**
   * Keeps only text editors among the file's open editors and drops the rest. A document with no
   * backing file gives an empty list, and then the caret and fold steps do nothing.
   */
  private static @NotNull List<Editor> getEditors(@NotNull Project project, @NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file == null ? Collections.emptyList() :
           StreamEx.of(FileEditorManager.getInstance(project).getEditors(file))
             .map(fileEditor -> {
               if (fileEditor instanceof TextEditor textEditor) {
                 return textEditor.getEditor();
               }
               return null;
             })
             .nonNull()
             .toList();
  }

  /**
   * Moves carets that ended up inside a difference file reference one line up.
   */
  private static void moveCaretsToRespectFoldings(@NotNull List<Editor> editors,
                                                  @NotNull List<HttpDifferenceFile> diffFiles) {
    for (Editor editor : editors) {
      CaretModel caretModel = editor.getCaretModel();
      int caretOffset = caretModel.getOffset();
      // The offset is checked against every difference-file range, including the new one; a caret
      // outside all of them keeps its place.
      if (ContainerUtil.exists(diffFiles, it -> it.getTextRange().contains(caretOffset))) {
        LogicalPosition currentPosition = editor.offsetToLogicalPosition(caretOffset);
        LogicalPosition newLogicalPosition = new LogicalPosition(currentPosition.line - 1, currentPosition.column);
        caretModel.moveToLogicalPosition(newLogicalPosition);
      }
    }
  }

  /**
   * Collapses the newly created fold region once the folding model has finished processing.
   */
  private static void foldWhenFoldRegionIsReady(@NotNull List<Editor> editors, int offset) {
    for (Editor editor : editors) {
      // Editors without a project are skipped, because the listener's disposable needs the
      // project's history manager as its parent.
      if (editor.getProject() == null) {
        continue;
      }
      FoldingModelEx foldingModel = (FoldingModelEx)editor.getFoldingModel();
      // Parenting to the history manager removes the listener when that project service is
      // disposed, even if a folding pass never ends.
      Disposable disposable = Disposer.newDisposable(HttpRequestHistoryManager.getInstance(editor.getProject()),
                                                     "disposable for folding listener");
      foldingModel.addListener(new FoldingListener() {
        @Override
        public void onFoldProcessingEnd() {
          // Disposing first removes the listener, so it acts on the first completed folding pass
          // only.
          Disposer.dispose(disposable);
          LogicalPosition logicalPosition = editor.offsetToLogicalPosition(offset);
          // The region is looked for three logical lines below the insertion offset's line. It is
          // collapsed only when it is still expanded and looks newly made, so regions the user
          // opened elsewhere are left alone.
          FoldRegion foldRegion = FoldingUtil.findFoldRegionStartingAtLine(editor, logicalPosition.line + 3);
          if (foldRegion != null && foldRegion.isExpanded() && isRecentlyCreated(foldRegion)) {
            foldingModel.runBatchFoldingOperation(() -> foldRegion.setExpanded(false));
          }
        }
      }, disposable);
    }
  }

  private static boolean isRecentlyCreated(@NotNull FoldRegion foldRegion) {
    // let's get start and end offset lines
    Editor editor = foldRegion.getEditor();
    LogicalPosition start = editor.offsetToLogicalPosition(foldRegion.getStartOffset());
    LogicalPosition end = editor.offsetToLogicalPosition(foldRegion.getEndOffset());
    return end.line - start.line == 1;
  }
}
