// Stand-in for the host IDE's quick documentation: only the members this code calls. The `lang.documentationProvider`
// extensions of the file's language pick the element under the caret and write its documentation.
package com.intellij.lang.documentation;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Map;

public final class DocumentationManager {
  public static String generateDocumentationAtCaret(Project project, Editor editor) {
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    int offset = editor.getCaretModel().getOffset();
    PsiElement context = file.findElementAt(offset);
    for (Map<String, String> element : PluginDescriptor.INSTANCE.extensions("com.intellij.lang.documentationProvider")) {
      if (!file.getLanguage().getID().equals(element.get("language"))) continue;
      DocumentationProvider provider = (DocumentationProvider)PluginDescriptor.INSTANCE.instance(element);
      PsiElement target = provider.getCustomDocumentationElement(editor, file, context, offset);
      String doc = target == null ? null : provider.generateDoc(target, context);
      if (doc != null) return doc;
    }
    return null;
  }
}
