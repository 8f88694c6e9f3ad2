// Stand-in for the host IDE's auto-popup controller: only the members this code calls. A scheduled popup runs after
// the typed character is in the document: when its condition accepts the file at the caret (the injected file when
// the caret is in an injection), completion is invoked there.
package com.intellij.codeInsight;

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.injected.editor.EditorWindow;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class AutoPopupController {
  private record Request(Editor editor, CompletionType type, Condition<? super PsiFile> condition) {
  }

  private final Project myProject;
  private final List<Request> myScheduled = new ArrayList<>();

  public AutoPopupController(Project project) {
    myProject = project;
  }

  public static AutoPopupController getInstance(Project project) {
    return project.getService(AutoPopupController.class);
  }

  /**
   * Only queues the request; unlike the IDE, nothing runs it until runScheduled is called.
   */
  public void scheduleAutoPopup(Editor editor, CompletionType type, Condition<? super PsiFile> condition) {
    myScheduled.add(new Request(editor, type, condition));
  }

  public void runScheduled(PsiFile hostFile) {
    List<Request> requests = new ArrayList<>(myScheduled);
    myScheduled.clear();
    for (Request request : requests) {
      Editor editor = request.editor() instanceof EditorWindow window ? window.getDelegate() : request.editor();
      EditorWindow injected = EditorWindow.at(myProject, editor, hostFile);
      if (injected != null) editor = injected;
      if (request.condition() == null || request.condition().value(injected != null ? injected.getInjectedFile() : hostFile)) {
        new CodeCompletionHandlerBase(request.type()).invokeCompletion(myProject, editor);
      }
    }
  }
}
