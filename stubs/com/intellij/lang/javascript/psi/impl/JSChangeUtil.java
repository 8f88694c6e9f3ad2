// Stand-in for the host IDE's JavaScript PSI factory and edits: only the members this code calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** Elements made from text, read by JSTextReader (no JavaScript parser: the text stays as written in the new elements). */
public final class JSChangeUtil {
  /** The element in a file of its own (apart from the project's files) of the context's dialect. */
  static <T extends PsiElement> T inDummyFile(JSPsiTreeElement element, PsiElement context, Class<T> aClass) {
    JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(context);
    JSFileImpl.createDummy(context.getProject(), dialect == null ? JSLanguageDialect.forExtension("jsx") : dialect).add(element);
    return aClass.isInstance(element) ? aClass.cast(element) : null;
  }

  /** A file of the statements of the text. */
  public static JSElement createJSContentFromText(Project project, String text, JSLanguageDialect dialect) {
    JSFileImpl file = JSFileImpl.createDummy(project, dialect);
    file.add(JSTextReader.statements(text, false).toArray(PsiElement.EMPTY_ARRAY));
    file.add(new JSPsiTreeElement("\n"));
    return file;
  }

  /** An expression of the text: a reference when that class is asked for; null when the text is of another kind. */
  public static <T extends JSExpression> T createExpressionPsiWithContext(String text, PsiElement context, Class<T> aClass) {
    return inDummyFile(aClass == JSReferenceExpression.class ? JSTreeElementsKt.ref(text) : JSTextReader.expression(text), context, aClass);
  }

  /** An object literal property `name: value` (or `name?: type`), named by the text before `?` or `:`. */
  public static PsiElement createObjectLiteralPropertyFromText(String text, PsiElement context) {
    return inDummyFile(new JsProperty(text.split("[?:]", 2)[0].trim(), new JSPsiTreeElement(text)), context, PsiElement.class);
  }

  /** The node of the statement of the text. */
  public static com.intellij.lang.ASTNode createStatementFromText(Project project, String text, JSLanguageDialect dialect, boolean flag) {
    PsiElement statement = createJSContentFromText(project, text.trim(), dialect).getFirstChild();
    com.intellij.psi.impl.source.tree.LeafElement node = new com.intellij.psi.impl.source.tree.LeafElement(
      new com.intellij.psi.tree.IElementType("JS_STATEMENT", dialect), statement.getText(), com.intellij.psi.impl.source.tree.LeafElement.Kind.TOKEN);
    node.setPsi(statement);
    return node;
  }

  /** A written type; `{...}` is an object type, anything else a type named by its text. */
  public static JSTypeDeclaration createTypeElement(String text, PsiElement context) {
    JSPsiTreeElement type = !text.startsWith("{") ? new TsSingleType(text)
                            : text.equals("{}") ? new TsObjectType() : new TsObjectType(new JSPsiTreeElement(text.substring(1, text.length() - 1)));
    return inDummyFile(type, context, JSTypeDeclaration.class);
  }

  public static JSTypeDeclaration createTypeScriptType(String text, PsiElement context) {
    return createTypeElement(text, context);
  }

  public static PsiElement replaceStatement(PsiElement statement, PsiElement newStatement) {
    return statement.replace(newStatement);
  }

  public static boolean isSourceElementOrComment(PsiElement element) {
    return element instanceof JSSourceElement || element instanceof PsiComment;
  }

  /** Moves the siblings first..last before the anchor child of parent; returns the first and last moved. */
  public static Pair<PsiElement, PsiElement> doAddRangeBefore(PsiElement parent, PsiElement first, PsiElement last, PsiElement anchor) {
    List<PsiElement> range = new ArrayList<>();
    for (PsiElement e = first; e != null; e = e.getNextSibling()) {
      range.add(e);
      if (e == last) break;
    }
    for (PsiElement e : range) ((JSPsiTreeElement)parent).addBefore(e, anchor);
    return Pair.create(range.get(0), range.get(range.size() - 1));
  }

  public static Pair<PsiElement, PsiElement> doAddRangeAfter(PsiElement parent, PsiElement first, PsiElement last, PsiElement anchor) {
    return doAddRangeBefore(parent, first, last, anchor.getNextSibling());
  }

  public static PsiElement doAddAfter(PsiElement parent, PsiElement element, PsiElement anchor) {
    return ((JSPsiTreeElement)parent).addAfter(element, anchor);
  }
}
