// Stand-in for the host IDE's PSI file factory: only the members this code calls.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class PsiFileFactory {
  private final Project myProject;

  public PsiFileFactory(Project project) {
    myProject = project;
  }

  public static @NotNull PsiFileFactory getInstance(@NotNull Project project) {
    return project.getService(PsiFileFactory.class);
  }

  public @NotNull PsiFile createFileFromText(@NotNull Language language, @NotNull CharSequence text) {
    return createFileFromText("_Dummy_", language, text);
  }

  /** A file that lives in memory only, parsed with the parser definition of [language]. */
  public @NotNull PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    return LanguageParserDefinitions.INSTANCE.forLanguage(language)
      .createFile(new FileViewProvider(PsiManager.getInstance(myProject), null, name, text));
  }

  /** A file of [fileType] in memory; a type without a language is read as plain text. */
  public @NotNull PsiFile createFileFromText(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text) {
    return createFileFromText(name, fileType instanceof LanguageFileType type ? type.getLanguage() : PlainTextLanguage.INSTANCE, text);
  }

  public @NotNull PsiFile createFileFromText(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text,
                                             long modificationStamp, boolean eventSystemEnabled) {
    // The stamp and event flag are ignored in this stub; the host's factory applies both to the
    // new file.
    return createFileFromText(name, fileType, text);
  }
}
