// Stand-in for the host IDE's JSON element factory: only the members this code calls.
// Elements are parsed from text in a file that lives in memory; callers add copies of them to real files.
package com.intellij.json.psi;

import com.intellij.json.JsonElementTypes;
import com.intellij.json.JsonLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;

public class JsonElementGenerator {
  private final Project myProject;

  public JsonElementGenerator(Project project) {
    myProject = project;
  }

  /** An object whose text between the braces is [content]. */
  public JsonObject createObject(String content) {
    JsonFile file = (JsonFile)PsiFileFactory.getInstance(myProject).createFileFromText("dummy.json", JsonLanguage.INSTANCE, "{" + content + "}");
    return (JsonObject)file.getTopLevelValue();
  }

  /** The property "name": [value], where [value] is JSON text. */
  public JsonProperty createProperty(String name, String value) {
    return createObject("\"" + name + "\": " + value).getPropertyList().get(0);
  }

  public PsiElement createComma() {
    return createObject("\"a\": 1, \"b\": 2").getNode().findChildByType(JsonElementTypes.COMMA).getPsi();
  }
}
