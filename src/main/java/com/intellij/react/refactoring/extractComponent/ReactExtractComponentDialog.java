/*
 * A dialog that asks for the new component's name and type. It shows one radio button per
 * ComponentType and preselects the type stored in the handler base class. Pressing OK writes the
 * chosen type back, so the next dialog opens with the same choice. The name is trimmed and checked
 * by the supplied validator, and any error is shown on the name field.
 */
package com.intellij.react.refactoring.extractComponent;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.react.ReactBundle;
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandlerBase.ComponentType;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.util.ui.FormBuilder;

import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactExtractComponentDialog extends DialogWrapper {

  private final JPanel myPanel;
  private final JTextField myNameField;
  /**
   * Maps each enum value to its radio button so getSelectedType can turn the checked button back
   * into a type.
   */
  private final Map<ComponentType, JRadioButton> myButtonMap;
  private final InputValidatorEx myInputValidator;

  public ReactExtractComponentDialog(@Nullable Project project, @NotNull InputValidatorEx inputValidator, @NlsSafe String defaultName) {
    super(project);
    setTitle(ReactBundle.message("refactoring.extract.react.component.title"));
    myNameField = new JTextField(defaultName);
    ButtonGroup buttonGroup = new ButtonGroup();
    JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    myInputValidator = inputValidator;
    myButtonMap = new HashMap<>();
    ComponentType lastComponentType = ReactExtractComponentHandlerBase.getLastComponentType();
    for (ComponentType componentType : ComponentType.values()) {
      JBRadioButton radio = new JBRadioButton(componentType.getDescription());
      // Only the button whose type equals the last stored type starts selected.
      radio.setSelected(componentType == lastComponentType);
      // The mnemonic is the description's first character, so two descriptions that begin with the
      // same letter share a mnemonic.
      radio.setMnemonic(componentType.getDescription().charAt(0));
      typePanel.add(radio);
      buttonGroup.add(radio);
      myButtonMap.put(componentType, radio);
    }

    myPanel = FormBuilder.createFormBuilder()
      .addLabeledComponent(ReactBundle.message("refactoring.extract.react.component.label.name"), myNameField)
      .addLabeledComponent(ReactBundle.message("refactoring.extract.react.component.label.type"), typePanel)
      .getPanel();
    // init() must run after myPanel is assigned, because DialogWrapper builds the content by
    // calling createCenterPanel during init.
    init();
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    // The trimmed name is validated, so "  Foo " is checked as "Foo", and the error is anchored to
    // the name field.
    String errorText = myInputValidator.getErrorText(getSelectedName());
    if (errorText != null) {
      return new ValidationInfo(errorText, myNameField);
    }
    return super.doValidate();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myNameField;
  }

  @Override
  protected void doOKAction() {
    // The type is stored only on OK, after the dialog closes; cancelling leaves the previously
    // stored type in place.
    super.doOKAction();
    ReactExtractComponentHandlerBase.setLastComponentType(getSelectedType());
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return myPanel;
  }

  public String getSelectedName() {
    // Leading and trailing whitespace is removed, so the handler never receives padded names.
    return myNameField.getText().trim();
  }

  public ComponentType getSelectedType() {
    // The ButtonGroup lets at most one radio button be checked, so the first selected entry found
    // is the chosen type.
    for (Map.Entry<ComponentType, JRadioButton> entry : myButtonMap.entrySet()) {
      if (entry.getValue().isSelected()) {
        return entry.getKey();
      }
    }
    assert false;
    return null;
  }
}
