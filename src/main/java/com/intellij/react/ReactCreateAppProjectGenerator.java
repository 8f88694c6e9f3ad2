/*
 * Plugs create-react-app into the IDE's npm project wizard. The wizard peer turns the TypeScript
 * checkbox into command-line flags and stores them on the Settings object. generatorArgs puts the
 * target directory first, appends those flags, and passes them to the package's index.js. After
 * installation, a pooled-thread task adds debug and npm "start" run configurations.
 * customizeModule excludes the build folder and applies the JSX language level, and project paths
 * are checked against npm package naming before the inherited checks run.
 */
package com.intellij.react;

import com.intellij.execution.filters.Filter;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.javascript.CreateRunConfigurationUtil;
import com.intellij.javascript.JSLanguageLevelGuesser;
import com.intellij.javascript.nodejs.packages.NodePackageUtil;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.boilerplate.NpmPackageProjectGenerator;
import com.intellij.lang.javascript.boilerplate.NpxPackageDescriptor;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.frameworks.ReactLikeProjectGenerator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.PathUtil;
import com.intellij.util.text.SemVer;
import com.intellij.util.ui.UIUtil;

import icons.JavaScriptLanguageIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactCreateAppProjectGenerator extends NpmPackageProjectGenerator implements ReactLikeProjectGenerator {
  public static final String REACT_PROJECT_GENERATOR_ID = "React";
  /**
   * Slot on the shared Settings object: the peer's getSettings writes the extra flags here and
   * generatorArgs reads them back.
   */
  private static final Key<String[]> ARGUMENTS = Key.create("create.react.app.scripts.version");
  private static final String PACKAGE_NAME = "create-react-app";

  @Override
  @NotNull
  protected Runnable postInstall(@NotNull Project project, @NotNull VirtualFile baseDir, File workDirectory) {
    // The inherited post-install step and the run-configuration creation both run on a pooled
    // thread, so the returned Runnable returns at once, and the configurations are created only
    // after the superclass step has finished.
    return () -> ApplicationManager.getApplication().executeOnPooledThread(() -> {
      super.postInstall(project, baseDir, workDirectory).run();
      CreateRunConfigurationUtil.debugConfiguration(project, 3000);
      CreateRunConfigurationUtil.npmConfiguration(project, "start");
    });
  }

  @Override
  public String getId() {
    return REACT_PROJECT_GENERATOR_ID;
  }

  @NotNull
  @Override
  @Nls
  public String getName() {
    return ReactBundle.message("create.react.app.name");
  }

  @Override
  public String getDescription() {
    return ReactBundle.message("create.react.app.description");
  }

  @Override
  protected Filter @NotNull [] filters(@NotNull Project project, @NotNull VirtualFile baseDir) {
    return Filter.EMPTY_ARRAY;
  }

  @Override
  @NotNull
  protected String executable(@NotNull NodePackage pkg) {
    // Joins the package directory with index.js, so /x/node_modules/create-react-app becomes
    // /x/node_modules/create-react-app/index.js on Unix-like systems.
    return pkg.getSystemDependentPath() + File.separator + "index.js";
  }

  @Override
  protected String @NotNull [] generatorArgs(@NotNull Project project, @NotNull VirtualFile baseDir) {
    return ArrayUtilRt.EMPTY_STRING_ARRAY;
  }

  @Override
  protected String @NotNull [] generatorArgs(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull Settings settings) {
    // When generating in a temporary location the directory's own name is passed, otherwise "."
    // for the working directory. For example, baseDir my-app with generateInTemp true and
    // TypeScript on version 3.3.0 or later gives [my-app, --template, typescript].
    String[] params = {generateInTemp() ? baseDir.getName() : "."};
    return ArrayUtil.mergeArrays(params, settings.getUserData(ARGUMENTS));
  }

  @Override
  protected void customizeModule(@NotNull VirtualFile baseDir, ContentEntry entry) {
    // Excluding the build subfolder keeps its generated output out of the project's indexed
    // sources.
    entry.addExcludeFolder(baseDir.getUrl() + "/build");
    Project project = entry.getRootModel().getModule().getProject();
    //noinspection deprecation
    JSLanguageLevelGuesser.applyGuessedLanguageLevel(project, JSLanguageLevel.getLevelForJSX());
  }

  @Nullable
  @Override
  protected String validateProjectPath(@NotNull String path) {
    // The last path segment is checked as an npm package name, so a path ending in "My App" fails
    // here and that error is returned without running the inherited checks.
    String error = NodePackageUtil.validateNpmPackageName(PathUtil.getFileName(path));
    if (error != null) {
      return error;
    }
    return super.validateProjectPath(path);
  }

  @NotNull
  @Override
  protected String packageName() {
    return PACKAGE_NAME;
  }

  @NotNull
  @Override
  protected String presentablePackageName() {
    // The ampersand marks the mnemonic letter when the label is shown.
    return "create-react-&app:";
  }

  @NotNull
  @Override
  protected List<NpxPackageDescriptor.NpxCommand> getNpxCommands() {
    return Collections.singletonList(
      new NpxPackageDescriptor.NpxCommand(PACKAGE_NAME, "create-react-app")
    );
  }

  @Override
  public Icon getIcon() {
    return JavaScriptLanguageIcons.Logos.Jsx_16;
  }

  @NotNull
  @Override
  public ProjectGeneratorPeer<Settings> createPeer() {
    return new NpmPackageGeneratorPeer(this) {

      private JBCheckBox typescript;

      @Override
      protected void addExtraFields(@NotNull SettingsStep settingsStep) {
        // The bundle text carries an ampersand mnemonic, which is converted into the form the
        // checkbox expects.
        typescript = new JBCheckBox(UIUtil.replaceMnemonicAmpersand(ReactBundle.message("create.react.app.typescript.checkbox")));
        settingsStep.addSettingsComponent(typescript);
      }

      @NotNull
      @Override
      public Settings getSettings() {
        Settings settings = super.getSettings();
        List<String> argsList = new ArrayList<>(3);
        // With the box unchecked the stored array is empty, so generatorArgs yields only the
        // directory argument.
        if (typescript.isSelected()) {
          NodePackage selected = getPackageField().getSelected();
          SemVer version = selected.getVersion();
          // versions before 3.3.0 take the --typescript flag instead of a template
          if (version == null || version.isGreaterOrEqualThan(3, 3, 0)) {
            argsList.add("--template");
            argsList.add("typescript");
          }
          else {
            argsList.add("--typescript");
          }
        }
        // Written on every call, so unchecking the box replaces any earlier flags with an empty
        // array.
        settings.putUserData(ARGUMENTS, ArrayUtilRt.toStringArray(argsList));
        return settings;
      }
    };
  }

  @Override
  public int order() {
    // The smallest possible int, so no other generator can report a lower order value.
    return Integer.MIN_VALUE;
  }
}
