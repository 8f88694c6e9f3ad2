/*
 * Offers the React create-app template to the new-project wizard and gathers the React-like
 * generators registered on the new-project extension point.
 */
package com.intellij.react

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.WebProjectTemplate
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.lang.javascript.boilerplate.JavaScriptNewTemplatesFactoryBase
import com.intellij.lang.javascript.frameworks.ReactLikeProjectGenerator
import com.intellij.platform.ProjectTemplate

class ReactProjectTemplateFactory : JavaScriptNewTemplatesFactoryBase() {
  override fun createTemplates(context: WizardContext?): Array<ProjectTemplate> {
    return arrayOf(ReactCreateAppProjectGenerator())
  }
}

/**
 * Keeps web templates that are also ReactLikeProjectGenerator, so the cast in sortedBy cannot
 * fail; sortedBy is stable, so equal order values keep the extension list order.
 */
fun collectReactGenerators(): List<WebProjectTemplate<*>> {
  return AbstractNewProjectStep.EP_NAME.getExtensionList().asSequence()
    .filterIsInstance<WebProjectTemplate<*>>()
    .filter { it is ReactLikeProjectGenerator }
    .sortedBy { (it as ReactLikeProjectGenerator).order() }
    .toList()
}
