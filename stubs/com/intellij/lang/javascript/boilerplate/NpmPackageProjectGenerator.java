// Stand-in for the host IDE's npm project generators: only the members this code calls.
package com.intellij.lang.javascript.boilerplate;

import com.intellij.execution.filters.Filter;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A project made by an npm package's generator. The host runs the command line in a console; the stand-in builds it
 * ({@link #commandLine}) and does not start it.
 */
public abstract class NpmPackageProjectGenerator extends WebProjectTemplate<NpmPackageProjectGenerator.Settings> {
  public static class Settings extends UserDataHolderBase {
    private final NodePackage myPackage;

    public Settings(NodePackage pkg) {
      myPackage = pkg;
    }

    public NodePackage getPackage() {
      return myPackage;
    }
  }

  /** The field choosing the generator package. */
  public static class NodePackageField {
    private NodePackage mySelected;

    public NodePackageField(NodePackage selected) {
      mySelected = selected;
    }

    public NodePackage getSelected() {
      return mySelected;
    }

    public void setSelected(NodePackage selected) {
      mySelected = selected;
    }
  }

  public static class NpmPackageGeneratorPeer implements ProjectGeneratorPeer<Settings> {
    private final NodePackageField myPackageField;

    public NpmPackageGeneratorPeer(NpmPackageProjectGenerator generator) {
      myPackageField = new NodePackageField(new NodePackage(generator.packageName(), null));
    }

    protected void addExtraFields(SettingsStep settingsStep) {
    }

    /**
     * Only the subclass's extra fields are added to the settings step here, unlike the IDE's peer,
     * which also puts the package field on it, so the package can be set only through
     * getPackageField().
     */
    @Override
    public void buildUI(SettingsStep settingsStep) {
      addExtraFields(settingsStep);
    }

    public NodePackageField getPackageField() {
      return myPackageField;
    }

    @Override
    public Settings getSettings() {
      return new Settings(myPackageField.getSelected());
    }
  }

  protected Runnable postInstall(Project project, VirtualFile baseDir, File workDirectory) {
    return () -> {};
  }

  protected abstract Filter[] filters(Project project, VirtualFile baseDir);

  protected abstract String executable(NodePackage pkg);

  protected abstract String[] generatorArgs(Project project, VirtualFile baseDir);

  protected String[] generatorArgs(Project project, VirtualFile baseDir, Settings settings) {
    return generatorArgs(project, baseDir);
  }

  protected abstract void customizeModule(VirtualFile baseDir, ContentEntry entry);

  protected String validateProjectPath(String path) {
    return path.isBlank() ? "Location must not be empty" : null;
  }

  protected abstract String packageName();

  protected abstract String presentablePackageName();

  protected List<NpxPackageDescriptor.NpxCommand> getNpxCommands() {
    return List.of();
  }

  protected boolean generateInTemp() {
    return false;
  }

  /** `npx [--package pkg] command args...`: how the project is generated. */
  public List<String> commandLine(Project project, VirtualFile baseDir, Settings settings) {
    List<String> command = new ArrayList<>();
    command.add("npx");
    NpxPackageDescriptor.NpxCommand npx = getNpxCommands().get(0);
    if (!npx.getPackageName().equals(npx.getCommand())) {
      command.add("--package");
      command.add(npx.getPackageName());
    }
    command.add(npx.getCommand());
    command.addAll(List.of(generatorArgs(project, baseDir, settings)));
    return command;
  }
}
