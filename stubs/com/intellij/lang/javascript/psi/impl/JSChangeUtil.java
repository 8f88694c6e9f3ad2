// Stand-in for the host IDE's JavaScript PSI factory and edits: only the members this code calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Elements made from text. There is no JavaScript parser here: the text stays as written in the new elements, and an
 * element's kind is read from its head only. Content is split into top-level statements at lines that start in the
 * first column (other than a closing bracket); a statement starting with `class`, `function`, `const`/`let`/`var`,
 * `interface`, `type` or `import` (after `export`/`export default`) is that declaration, named by the word after the
 * keyword; any other is an expression statement (of a reference when its text is a dotted name).
 */
public final class JSChangeUtil {
  private static final Pattern HEAD = Pattern.compile(
    "^(?:export\\s+(?:default\\s+)?)?(class|function|const|let|var|interface|type|import)\\b\\s*([\\p{L}_$][\\p{L}\\p{N}_$]*)?");

  private static final Pattern REFERENCE = Pattern.compile("[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*");

  /** An expression statement: a reference when the text is a dotted name, else an expression; then its `;`. */
  private static final class Statement extends JSPsiTreeElement implements JSExpressionStatement {
    Statement(String text) {
      super(null);
      String expression = text.endsWith(";") ? text.substring(0, text.length() - 1) : text;
      add(REFERENCE.matcher(expression).matches() ? JSTreeElementsKt.ref(expression) : JSChangeUtilElements.ofKind("expression", expression));
      if (expression.length() < text.length()) add(new JSPsiTreeElement(";"));
    }
  }

  /** The statement of the text, as its head says. */
  private static PsiElement statement(String text) {
    Matcher head = HEAD.matcher(text);
    if (!head.find()) return new Statement(text);
    String name = head.group(2);
    if (!head.group(1).matches("const|let|var")) return JSChangeUtilElements.ofKind(head.group(1), text).named(name);
    return JSChangeUtilElements.ofKind("var", null).add(new PsiElement[]{JSChangeUtilElements.ofKind("variable", text).named(name)});
  }

  /** A file of the statements of the text (a file of its own, apart from the project's files). */
  public static JSElement createJSContentFromText(Project project, String text, JSLanguageDialect dialect) {
    JSFileImpl file = JSFileImpl.createDummy(project, dialect);
    StringBuilder current = new StringBuilder();
    List<String> statements = new ArrayList<>();
    for (String line : text.split("\n", -1)) {
      boolean starts = !line.isEmpty() && !Character.isWhitespace(line.charAt(0)) && "}])".indexOf(line.charAt(0)) < 0;
      if (starts && !current.toString().isBlank()) {
        statements.add(current.toString());
        current.setLength(0);
      }
      current.append(current.isEmpty() ? "" : "\n").append(line);
    }
    if (!current.toString().isBlank()) statements.add(current.toString());
    for (String statement : statements) {
      String trimmed = statement.stripTrailing();
      file.add(statement(trimmed), new JSPsiTreeElement(statement.substring(trimmed.length()) + "\n"));
    }
    return file;
  }

  /** An expression of the text: a reference when that class is asked for, else an expression. */
  public static <T extends JSExpression> T createExpressionPsiWithContext(String text, PsiElement context, Class<T> aClass) {
    JSExpression expression = aClass == JSExpression.class ? (JSExpression)JSChangeUtilElements.ofKind("expression", text)
                              : aClass == JSReferenceExpression.class ? JSTreeElementsKt.ref(text) : null;
    if (expression == null) return null;
    JSFileImpl.createDummy(context.getProject(), JSLanguageDialect.forExtension("jsx")).add(expression);
    return aClass.cast(expression);
  }

  /** An object literal property `name: value` (or `name?: type`), named by the text before `?` or `:`. */
  public static PsiElement createObjectLiteralPropertyFromText(String text, PsiElement context) {
    JSPsiTreeElement property = JSChangeUtilElements.ofKind("property", text).named(text.split("[?:]", 2)[0].trim());
    JSFileImpl.createDummy(context.getProject(), JSLanguageDialect.forExtension("tsx")).add(property);
    return property;
  }

  /** The node of the statement of the text. */
  public static com.intellij.lang.ASTNode createStatementFromText(Project project, String text, JSLanguageDialect dialect, boolean flag) {
    PsiElement statement = createJSContentFromText(project, text.trim(), dialect).getFirstChild();
    com.intellij.psi.impl.source.tree.LeafElement node = new com.intellij.psi.impl.source.tree.LeafElement(
      new com.intellij.psi.tree.IElementType("JS_STATEMENT", dialect), statement.getText(), com.intellij.psi.impl.source.tree.LeafElement.Kind.TOKEN);
    node.setPsi(statement);
    return node;
  }

  public static com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration createTypeElement(String text, PsiElement context) {
    JSPsiTreeElement type = !text.startsWith("{") ? new TsSingleType(text)
                            : text.equals("{}") ? new TsObjectType() : new TsObjectType(new JSPsiTreeElement(text.substring(1, text.length() - 1)));
    JSFileImpl.createDummy(context.getProject(), JSLanguageDialect.forExtension("tsx")).add(type);
    return (com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration)type;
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

  /** Puts the element after the anchor; a statement stands on its own line, as the host's formatter keeps it. */
  public static PsiElement doAddAfter(PsiElement parent, PsiElement element, PsiElement anchor) {
    JSPsiTreeElement tree = (JSPsiTreeElement)parent;
    PsiElement added = tree.addAfter(element, anchor);
    if (added instanceof JSStatement) {
      PsiElement previous = added.getPrevSibling();
      PsiElement next = added.getNextSibling();
      if (previous != null && !previous.getText().endsWith("\n")) tree.addBefore(new JSPsiTreeElement("\n"), added);
      if (next != null && !next.getText().startsWith("\n")) tree.addAfter(new JSPsiTreeElement("\n"), added);
    }
    return added;
  }
}
