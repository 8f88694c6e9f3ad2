// Stand-in for the host IDE's icons: only the members this code calls.
package com.intellij.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public final class AllIcons {
  /** An icon known by its name; nothing is painted. */
  public static final class Named implements Icon {
    private final String myName;

    public Named(String name) {
      myName = name;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  public static final class Nodes {
    public static final Icon Method = new Named("Nodes.Method");
    public static final Icon Field = new Named("Nodes.Field");
    public static final Icon Tag = new Named("Nodes.Tag");
    public static final Icon Property = new Named("Nodes.Property");
  }

  public static final class Json {
    public static final Icon Object = new Named("Json.Object");
    public static final Icon Array = new Named("Json.Array");
  }

  public static final class Actions {
    public static final Icon Refresh = new Named("Actions.Refresh");
    /**
     * An ImageIcon with no image reports a width and height of -1, unlike the host's icons; Add
     * and Web below do the same.
     */
    public static final Icon Execute = new ImageIcon();
    public static final Icon StartDebugger = new ImageIcon();
  }

  public static final class RunConfigurations {
    public static final Icon InvalidConfigurationLayer = new Named("RunConfigurations.InvalidConfigurationLayer");

    public static final class TestState {
      public static final Icon Run = new Named("RunConfigurations.TestState.Run");
    }
  }

  public static final class General {
    public static final Icon Add = new ImageIcon();
    public static final Icon Dropdown = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    public static final Icon Web = new ImageIcon();
  }
}
