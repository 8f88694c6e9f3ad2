// Stand-in for the host IDE's JavaScript files: only the members this code calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A JavaScript file whose tree is built by its creator. The dialect follows the name's extension. Each file is known to
 * its project, whose index (JSClassResolver) walks the files known; one over a file on disk is what PsiManager finds for it.
 */
public class JSFileImpl extends JSPsiTreeElement implements JSFile {
  private static final Map<Project, List<JSFileImpl>> FILES = new WeakHashMap<>();

  private final Project myProject;
  private final VirtualFile myVirtualFile;
  private final Map<String, Object> myPragmas = new LinkedHashMap<>();

  public JSFileImpl(Project project, String name, VirtualFile virtualFile) {
    super(null);
    myProject = project;
    myName = name;
    myVirtualFile = virtualFile;
    synchronized (FILES) {
      FILES.computeIfAbsent(project, p -> new ArrayList<>()).add(this);
    }
    if (virtualFile != null) PsiManager.getInstance(project).putFile(virtualFile, this);
  }

  private JSFileImpl(Project project, String name) {
    super(null);
    myProject = project;
    myName = name;
    myVirtualFile = null;
  }

  /** A file for elements made from text: not one of the project's files. */
  public static JSFileImpl createDummy(Project project, JSLanguageDialect dialect) {
    return new JSFileImpl(project, "dummy." + (dialect == JSLanguageDialect.TSX ? "tsx" : dialect == JSLanguageDialect.TYPESCRIPT ? "ts" : "jsx"));
  }

  public static List<JSFileImpl> getFiles(Project project) {
    synchronized (FILES) {
      return new ArrayList<>(FILES.getOrDefault(project, List.of()));
    }
  }

  @Override
  public Map<String, Object> getPragmaFlags() {
    return myPragmas;
  }

  @Override
  public boolean isCommonJSModule() {
    return false;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  /**
   * Always null here, while a file on disk in the IDE returns its directory.
   */
  @Override
  public PsiDirectory getParent() {
    return null;
  }

  @Override
  public String getName() {
    return myName;
  }

  private String extension() {
    return myName.substring(myName.lastIndexOf('.') + 1);
  }

  /**
   * A .ts or .tsx file gives plain text here, where the IDE gives its TypeScript file type.
   */
  @Override
  public FileType getFileType() {
    return extension().startsWith("js") ? JavaScriptFileType.INSTANCE : PlainTextFileType.INSTANCE;
  }

  @Override
  public Language getLanguage() {
    return JSLanguageDialect.forExtension(extension());
  }

  /** A file has JSX syntax when it holds a JSX tag. */
  @Override
  public boolean hasJSXSyntax() {
    return PsiTreeUtil.findChildOfType(this, JSXmlLiteralExpression.class) != null;
  }

  /**
   * Null here, while a PsiFile in the IDE always has a view provider.
   */
  @Override
  public FileViewProvider getViewProvider() {
    return null;
  }

  private final com.intellij.openapi.util.UserDataHolderBase myUserData = new com.intellij.openapi.util.UserDataHolderBase();

  @Override
  public <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
    return myUserData.getUserData(key);
  }

  @Override
  public <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
    myUserData.putUserData(key, value);
  }
}
