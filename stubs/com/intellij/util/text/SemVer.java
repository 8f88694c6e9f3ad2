// Stand-in for the host IDE's versions: only the members this code calls.
package com.intellij.util.text;

public final class SemVer {
  private final int myMajor;
  private final int myMinor;
  private final int myPatch;

  public SemVer(int major, int minor, int patch) {
    myMajor = major;
    myMinor = minor;
    myPatch = patch;
  }

  public boolean isGreaterOrEqualThan(int major, int minor, int patch) {
    if (myMajor != major) return myMajor > major;
    if (myMinor != minor) return myMinor > minor;
    return myPatch >= patch;
  }
}
