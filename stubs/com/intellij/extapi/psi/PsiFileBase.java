// Stand-in for the host IDE's PSI file base: only the members this code calls.
// The file's tree is built on first use by the parser definition registered for its language.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositeElement;

import org.jetbrains.annotations.NotNull;

public abstract class PsiFileBase extends ASTDelegatePsiElement implements PsiFile {
  private final FileViewProvider myViewProvider;
  private final Language myLanguage;
  private CompositeElement myRoot;
  private PsiFile myOriginalFile;
  private final com.intellij.openapi.util.UserDataHolderBase myUserData = new com.intellij.openapi.util.UserDataHolderBase();

  @Override
  public <T> T getUserData(@NotNull com.intellij.openapi.util.Key<T> key) {
    return myUserData.getUserData(key);
  }

  @Override
  public <T> void putUserData(@NotNull com.intellij.openapi.util.Key<T> key, T value) {
    myUserData.putUserData(key, value);
  }

  protected PsiFileBase(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    myViewProvider = viewProvider;
    myLanguage = language;
  }

  @Override
  public synchronized ASTNode getNode() {
    if (myRoot == null) {
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
      PsiBuilderImpl builder = new PsiBuilderImpl(definition, definition.createLexer(getProject()), myViewProvider.getContents());
      CompositeElement root = (CompositeElement)definition.createParser(getProject()).parse(definition.getFileNodeType(), builder);
      root.setPsi(this);
      root.setPsiFactory(definition::createElement);
      root.setOnChange(() -> textChanged(root.getText()));
      myRoot = root;
    }
    return myRoot;
  }

  /** An edit of the tree, or a committed document, becomes the file's text, written to disk for a file on disk. */
  private void textChanged(@NotNull String text) {
    myViewProvider.setContents(text);
    com.intellij.psi.PsiDocumentManager.getInstance(getProject()).psiChanged(this, text);
    VirtualFile file = getVirtualFile();
    try {
      // Every change is written to disk at once here; in the host, a PSI change goes to the
      // document, and the file is saved later.
      if (file != null) file.setBinaryContent(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
    catch (java.io.IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
  }

  /**
   * The file's text was replaced (a committed document): it is parsed anew, and the nodes that keep their kind and
   * place in the tree stay, with their PSI, as the host's incremental reparse keeps them.
   */
  public synchronized void setText(@NotNull String text) {
    textChanged(text);
    CompositeElement old = myRoot;
    myRoot = null;
    if (old == null) return;
    old.mergeFrom((CompositeElement)getNode());
    old.setStartOffset(0);
    myRoot = old;
  }

  /** A file's children are all its nodes, white space and comments included. */
  @Override
  public PsiElement @NotNull [] getChildren() {
    java.util.List<PsiElement> result = new java.util.ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) result.add(child.getPsi());
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  /** For a copy made for completion: the file it copies. */
  public void setOriginalFile(PsiFile originalFile) {
    myOriginalFile = originalFile;
  }

  @Override
  public @NotNull PsiFile getOriginalFile() {
    return myOriginalFile == null ? this : myOriginalFile;
  }

  public javax.swing.Icon getIcon(int flags) {
    return getFileType().getIcon();
  }

  @Override
  public PsiDirectory getParent() {
    VirtualFile file = getVirtualFile();
    VirtualFile parent = file == null ? null : file.getParent();
    return parent == null ? null : new PsiDirectory(myViewProvider.getManager(), parent);
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public @NotNull Project getProject() {
    return myViewProvider.getManager().getProject();
  }

  @Override
  public @NotNull Language getLanguage() {
    return myLanguage;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myViewProvider.getVirtualFile();
  }

  @Override
  public @NotNull String getName() {
    return myViewProvider.getName();
  }

  @Override
  public @NotNull FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }
}
