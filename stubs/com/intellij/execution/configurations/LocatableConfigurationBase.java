// Stand-in for the host IDE's base of run configurations tied to a place in a file: only the members this code calls.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jdom.Element;

public abstract class LocatableConfigurationBase<T> implements RunConfiguration {
  private final Project myProject;
  private String myName;

  /**
   * The factory is dropped here, unlike the platform class, which keeps it for getFactory.
   */
  protected LocatableConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    myProject = project;
    myName = name;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public String getName() {
    return myName;
  }

  public String suggestedName() {
    return null;
  }

  public String getActionName() {
    return myName;
  }

  /** The run type shown after the action name; a plain configuration adds nothing. */
  protected String getPresentableType() {
    return "";
  }

  public void readExternal(Element element) {
    String name = element.getAttributeValue("name");
    if (name != null) myName = name;
  }

  public void writeExternal(Element element) {
    if (myName != null) element.setAttribute("name", myName);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
  }

  @Override
  public RunConfiguration clone() {
    try {
      return (RunConfiguration)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
