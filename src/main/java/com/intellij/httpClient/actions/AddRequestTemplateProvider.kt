package com.intellij.httpClient.actions

/**
 * More request templates for the "Add request" popup (extension point `com.intellij.httpClient.addRequestTemplateProvider`):
 * each is a live template by name and group, listed under its description.
 */
interface AddRequestTemplateProvider {
  fun provideTemplates(): List<TemplateDescriptor>

  /**
   * template and group together name the live template; description is only the label shown in the
   * list.
   */
  class TemplateDescriptor(val description: String, val template: String, val group: String)
}
