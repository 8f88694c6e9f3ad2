// Stand-in for the host IDE's file type registry: only the members this code calls.
// File types are the `fileType` extensions of META-INF/plugin.xml (extensions="a;b", fieldName="INSTANCE").
package com.intellij.openapi.fileTypes;

import com.intellij.json.JsonFileType;

import com.intellij.openapi.extensions.PluginDescriptor;

import java.util.Arrays;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileTypeManager {
  private static final FileTypeManager INSTANCE = new FileTypeManager();

  public static @NotNull FileTypeManager getInstance() {
    return INSTANCE;
  }

  public @NotNull FileType getFileTypeByFileName(@NotNull String fileName) {
    // Unmatched names end as plain text here; the platform gives its unknown file type.
    int dot = fileName.lastIndexOf('.');
    String extension = dot < 0 ? "" : fileName.substring(dot + 1);
    for (Map<String, String> element : PluginDescriptor.INSTANCE.extensions("com.intellij.fileType")) {
      String extensions = element.getOrDefault("extensions", "");
      if (Arrays.asList(extensions.split(";")).contains(extension)) {
        try {
          java.lang.reflect.Field field = Class.forName(element.get("implementationClass")).getField(element.get("fieldName"));
          field.setAccessible(true);
          return (FileType)field.get(null);
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    // The host's own file types: JSON, and plain text for every other file.
    return extension.equals("json") ? JsonFileType.INSTANCE : PlainTextFileType.INSTANCE;
  }
}
