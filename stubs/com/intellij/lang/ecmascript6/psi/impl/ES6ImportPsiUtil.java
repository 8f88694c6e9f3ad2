// Stand-in for the host IDE's ES6 imports: only the members this code calls.
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.javascript.JSElementType;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiTreeElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.TokenSet;

public final class ES6ImportPsiUtil {
  public enum ImportExportType { DEFAULT, SPECIFIER, BARE, NAMESPACE, IMPORT_BINDING_ALL }

  public static final TokenSet ES6_IMPORT_DECLARATION =
    TokenSet.create(new JSElementType("ES6_IMPORT_DECLARATION", ES6ImportDeclaration.class));

  public static final class CreateImportExportInfo {
    final String myName;
    final ImportExportType myType;

    /**
     * The alias is ignored here, unlike the host, which imports the name under it.
     */
    public CreateImportExportInfo(String name, String alias, ImportExportType type) {
      myName = name;
      myType = type;
    }

    public CreateImportExportInfo(String name, String alias, ImportExportType type, ES6ImportExportDeclaration.ImportExportPrefixKind kind) {
      this(name, alias, type);
    }
  }

  /** The module name of a from clause, without quotes. */
  public static String getUnquotedFromClauseText(ES6ImportExportDeclaration declaration) {
    ES6FromClause from = declaration.getFromClause();
    String text = from == null ? null : from.getReferenceText();
    return text == null ? null : text.replaceAll("^[\"']|[\"';]+$", "");
  }

  /** A module file's import name: the folder of an index file, else ./name without the extension. */
  private static String moduleName(PsiElement module) {
    PsiFile file = module.getContainingFile();
    String name = file.getName();
    // The host writes a path relative to the importing file; here an index file gives its folder
    // name, others ./name.
    if (name.startsWith("index.") && file.getVirtualFile() != null) {
      String path = file.getVirtualFile().getPath();
      String folder = path.substring(0, path.lastIndexOf('/'));
      return folder.substring(folder.lastIndexOf('/') + 1);
    }
    return "./" + name.substring(0, name.indexOf('.') < 0 ? name.length() : name.indexOf('.'));
  }

  /** Adds `import ... from "module";` at the top of the context's file. */
  public static void insertJSImport(PsiElement context, CreateImportExportInfo info, PsiElement module) {
    String what = switch (info.myType) {
      case SPECIFIER -> "{" + info.myName + "}";
      case IMPORT_BINDING_ALL, NAMESPACE -> "* as " + info.myName;
      default -> info.myName;
    };
    PsiFile file = context.getContainingFile();
    PsiElement content = JSChangeUtil.createJSContentFromText(context.getProject(), "import " + what + " from \"" + moduleName(module) + "\";",
                                                              JSLanguageDialect.forExtension("jsx"));
    PsiElement first = file.getFirstChild();
    // Each import goes first in the file, where the host places it among the existing imports.
    for (PsiElement element : content.getChildren()) ((JSPsiTreeElement)file).addBefore(element, first);
  }
}
