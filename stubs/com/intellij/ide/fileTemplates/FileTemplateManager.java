// Stand-in for the host IDE's file templates: only the members this code calls.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** Code templates are the plugin's resources `fileTemplates/code/<name>.ft`. */
public final class FileTemplateManager {
  private static final FileTemplateManager INSTANCE = new FileTemplateManager();

  public static FileTemplateManager getInstance(Project project) {
    return INSTANCE;
  }

  /**
   * Returns empty properties, unlike the IDE, whose defaults include predefined template
   * variables.
   */
  public Properties getDefaultProperties() {
    return new Properties();
  }

  public FileTemplate getCodeTemplate(String name) {
    try (InputStream stream = FileTemplateManager.class.getResourceAsStream("/fileTemplates/code/" + name + ".ft")) {
      if (stream == null) throw new IllegalStateException("No code template " + name);
      return new FileTemplate(name, new String(stream.readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
