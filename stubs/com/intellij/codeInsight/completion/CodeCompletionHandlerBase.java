// Stand-in for the host IDE's completion run: only the members this code calls. It does the host's part: the
// registered contributors of the file's language prepare the start, a copy of the file with a dummy identifier at the
// caret is parsed, each contributor fills the result for the leaf at the caret, and the lookup shows what matched the
// prefix, higher priorities first.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupManager;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.injected.editor.EditorWindow;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CodeCompletionHandlerBase {
  private final CompletionType myType;

  public CodeCompletionHandlerBase(CompletionType type) {
    myType = type;
  }

  public static CodeCompletionHandlerBase createHandler(CompletionType type) {
    return new CodeCompletionHandlerBase(type);
  }

  public void invokeCompletion(Project project, Editor editor) {
    PsiFile file;
    if (editor instanceof EditorWindow window) {
      file = window.getInjectedFile();
    }
    else {
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    }
    int caret = editor.getCaretModel().getOffset();
    List<CompletionContributor> contributors = new ArrayList<>();
    // Matches the language ID exactly; the IDE also runs contributors of base languages.
    for (Map<String, String> element : PluginDescriptor.INSTANCE.extensions("com.intellij.completion.contributor")) {
      String language = element.get("language");
      if ("any".equals(language) || file.getLanguage().getID().equals(language)) {
        contributors.add((CompletionContributor)PluginDescriptor.INSTANCE.instance(element));
      }
    }
    CompletionInitializationContext context = new CompletionInitializationContext(editor, file, caret);
    for (CompletionContributor contributor : contributors) contributor.beforeCompletion(context);

    String text = file.getText();
    PsiFile copy = PsiFileFactory.getInstance(project).createFileFromText(
      file.getName(), file.getLanguage(), text.substring(0, caret) + context.getDummyIdentifier() + text.substring(caret));
    ((PsiFileBase)copy).setOriginalFile(file);
    PsiElement position = copy.findElementAt(caret);
    if (position == null && caret > 0) position = copy.findElementAt(caret - 1);

    List<LookupElement> items = new ArrayList<>();
    if (position != null) {
      CompletionParameters parameters = new CompletionParameters(position, file, myType, caret, editor);
      CompletionResultSet result = new CompletionResultSet(new PlainPrefixMatcher(findPrefix(position, caret)), items);
      for (CompletionContributor contributor : contributors) contributor.fillCompletionVariants(parameters, result);
    }
    // Sorted by priority alone; the IDE also weighs other relevance.
    items.sort(Comparator.comparingDouble(LookupElement::getPriority).reversed());
    LookupManager.showLookup(editor, items);
  }

  /** The text of the leaf at the caret from its start up to the caret, less leading characters that cannot start an identifier. */
  private static String findPrefix(PsiElement position, int offset) {
    String text = position.getText().substring(0, Math.max(0, Math.min(offset - position.getTextRange().getStartOffset(), position.getTextLength())));
    int i = 0;
    while (i < text.length() && !Character.isJavaIdentifierStart(text.charAt(i))) i++;
    return text.substring(i);
  }
}
