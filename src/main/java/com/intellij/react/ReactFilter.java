/*
 * Emmet filter for JSX that, after expansion, renames each generated tag attribute that has a JSX
 * mapping and copies its value into the template token's attribute map under the new name. It
 * applies only where the context is JSX and TypeScriptJSXTagUtil.hasClassAttribute reports false.
 */
package com.intellij.react;

import com.intellij.codeInsight.template.emmet.filters.ZenCodingFilter;
import com.intellij.codeInsight.template.emmet.nodes.GenerationNode;
import com.intellij.codeInsight.template.emmet.tokens.TemplateToken;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.frameworks.jsx.JSXAttributeCustomMappingKt;
import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXTagUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ReactFilter extends ZenCodingFilter {

  @NotNull
  @Override
  public String getSuffix() {
    return "react";
  }

  @Override
  public boolean isMyContext(@NotNull PsiElement context) {
    return DialectDetector.isJSX(context) && !TypeScriptJSXTagUtil.hasClassAttribute(context);
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return ReactBundle.message("js.react.group.name");
  }

  @NotNull
  @Override
  public GenerationNode filterNode(@NotNull GenerationNode node) {
    TemplateToken token = node.getTemplateToken();
    XmlTag tag = token.getXmlTag();
    if (tag != null) {
      for (XmlAttribute attribute : tag.getAttributes()) {
        String sourceName = attribute.getName();
        // Attributes with no mapping (null) are left as they are. For a mapped one, the tag
        // attribute is renamed and its value is added under the target key, while the source key
        // stays in the token map, so both names then hold the value.
        String targetName = JSXAttributeCustomMappingKt.getMappedAttribute(sourceName);
        if (targetName != null) {
          attribute.setName(targetName);
          Map<String, String> attributes = token.getAttributes();
          String value = attributes.get(sourceName);
          if (value != null) {
            attributes.put(targetName, value);
          }
        }
      }
    }
    return node;
  }

  @Override
  public boolean isSystem() {
    return true;
  }
}
