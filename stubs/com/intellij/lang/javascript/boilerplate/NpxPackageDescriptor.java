// Stand-in for the host IDE's npx packages: only the members this code calls.
package com.intellij.lang.javascript.boilerplate;

public final class NpxPackageDescriptor {
  public static final class NpxCommand {
    private final String myPackageName;
    private final String myCommand;

    public NpxCommand(String packageName, String command) {
      myPackageName = packageName;
      myCommand = command;
    }

    public String getPackageName() {
      return myPackageName;
    }

    public String getCommand() {
      return myCommand;
    }
  }
}
