// Stand-in for the host IDE's JSON files: only the members this code calls.
package com.intellij.json.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.json.JsonFileType;
import com.intellij.json.JsonLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

public class JsonFile extends PsiFileBase {
  public JsonFile(FileViewProvider viewProvider) {
    super(viewProvider, JsonLanguage.INSTANCE);
  }

  public JsonValue getTopLevelValue() {
    return PsiTreeUtil.getChildOfType(this, JsonValue.class);
  }

  @Override
  public @NotNull FileType getFileType() {
    return JsonFileType.INSTANCE;
  }
}
