// Stand-in for the host IDE's separator between actions: only the members this code calls.
package com.intellij.openapi.actionSystem;

import java.util.function.Supplier;

public final class Separator extends AnAction {
  private static final Separator INSTANCE = new Separator();

  public static Separator getInstance() {
    return INSTANCE;
  }

  public Separator() {
  }

  public Separator(Supplier<String> text) {
    super(text);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
