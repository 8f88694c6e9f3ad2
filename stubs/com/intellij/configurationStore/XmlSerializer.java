// Stand-in for the host IDE's XML binding of settings objects: only the members this code calls. Getters marked
// with @Attribute are written as attributes of the element and read back through the matching setters.
package com.intellij.configurationStore;

import com.intellij.util.xmlb.annotations.Attribute;
import org.jdom.Element;

import java.lang.reflect.Method;

public final class XmlSerializer {
  public static void serializeObjectInto(Object bean, Element element) {
    for (Method getter : bean.getClass().getMethods()) {
      Attribute attribute = getter.getAnnotation(Attribute.class);
      if (attribute == null || getter.getParameterCount() != 0) continue;
      try {
        Object value = getter.invoke(bean);
        if (value != null) element.setAttribute(attribute.value(), value instanceof Enum<?> e ? e.name() : value.toString());
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public static void deserializeInto(Element element, Object bean) {
    for (Method getter : bean.getClass().getMethods()) {
      Attribute attribute = getter.getAnnotation(Attribute.class);
      if (attribute == null || getter.getParameterCount() != 0) continue;
      String text = element.getAttributeValue(attribute.value());
      if (text == null) continue;
      String property = getter.getName().replaceFirst("^(get|is)", "");
      try {
        Class<?> type = getter.getReturnType();
        Method setter = bean.getClass().getMethod("set" + property, type);
        Object value;
        // Only int, boolean, enum and String properties are converted here, while the IDE's
        // serializer also handles other types such as long and double.
        if (type == int.class) value = Integer.parseInt(text);
        else if (type == boolean.class) value = Boolean.parseBoolean(text);
        else if (type.isEnum()) value = enumValue(type, text);
        else value = text;
        setter.invoke(bean, value);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object enumValue(Class<?> type, String text) {
    return Enum.valueOf((Class<? extends Enum>)type, text);
  }
}
