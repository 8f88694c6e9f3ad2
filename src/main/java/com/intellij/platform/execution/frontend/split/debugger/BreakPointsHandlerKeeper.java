/*
 * Keeps a caller-supplied list of thin-client breakpoint handlers filled with one handler per
 * registered breakpoint type, through an extension point listener tied to a lifetime.
 */
package com.intellij.platform.execution.frontend.split.debugger;

import com.intellij.openapi.extensions.ExtensionPointListener;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.rd.LifetimeDisposableExKt;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.jetbrains.rd.util.lifetime.Lifetime;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BreakPointsHandlerKeeper {
  /**
   * Fills the given list in place, for breakpoint types already loaded and any added later, until
   * the lifetime ends.
   */
  static void keepBreakpointHandlers(List<ThinClientBreakpointHandler> breakpointHandlers, Lifetime lifetime) {
    // Passing true runs the listener at once for existing extensions. The nested disposable
    // removes the listener when the lifetime terminates.
    XBreakpointType.EXTENSION_POINT_NAME.getPoint()
      .addExtensionPointListener(new ExtensionPointListener<XBreakpointType>() {
                                   @Override
                                   public void extensionAdded(@NotNull XBreakpointType extension, @NotNull PluginDescriptor pluginDescriptor) {
                                     breakpointHandlers.add(new ThinClientBreakpointHandler(extension));
                                   }
                                 },
                                 true,
                                 LifetimeDisposableExKt.createNestedDisposable(lifetime, "lifetimeToDisposable"));
  }
}
