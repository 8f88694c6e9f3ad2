// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface JSObjectLiteralExpression extends JSExpression {
  default JSProperty[] getProperties() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JSProperty.class).toArray(new JSProperty[0]);
  }

  default JSElement[] getPropertiesIncludingSpreads() {
    return java.util.Arrays.stream(getChildren()).filter(c -> c instanceof JSProperty || c instanceof JSSpreadExpression)
      .toArray(JSElement[]::new);
  }

  default JSProperty getFirstProperty() {
    JSProperty[] properties = getProperties();
    return properties.length == 0 ? null : properties[0];
  }

  default JSProperty findProperty(String name) {
    for (JSProperty property : getProperties()) {
      if (name.equals(property.getName())) return property;
    }
    return null;
  }
}
