// Stand-in for the host IDE's localization context annotations: only the members this code calls.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface NlsContexts {
  @Retention(RetentionPolicy.CLASS)
  @interface NotificationTitle {}

  @Retention(RetentionPolicy.CLASS)
  @java.lang.annotation.Target({java.lang.annotation.ElementType.TYPE_USE, java.lang.annotation.ElementType.METHOD})
  @interface HintText {}

  @Retention(RetentionPolicy.CLASS)
  @java.lang.annotation.Target({java.lang.annotation.ElementType.TYPE_USE, java.lang.annotation.ElementType.METHOD})
  @interface TabTitle {}

  @Retention(RetentionPolicy.CLASS)
  @java.lang.annotation.Target({java.lang.annotation.ElementType.TYPE_USE, java.lang.annotation.ElementType.METHOD})
  @interface Tooltip {}

  @Retention(RetentionPolicy.CLASS)
  @interface NotificationContent {}

  @Retention(RetentionPolicy.CLASS)
  @interface Command {}

  @Retention(RetentionPolicy.CLASS)
  @interface DialogMessage {}

  @interface DialogTitle {}

  @interface RadioButton {}

  @Retention(RetentionPolicy.CLASS)
  @java.lang.annotation.Target({java.lang.annotation.ElementType.PARAMETER, java.lang.annotation.ElementType.TYPE_USE})
  @interface PopupTitle {}

  @Retention(RetentionPolicy.CLASS)
  @interface DetailedDescription {}

  @Retention(RetentionPolicy.CLASS)
  @interface ListItem {}

  @Retention(RetentionPolicy.CLASS)
  @interface PopupContent {}
}
