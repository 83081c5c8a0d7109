/*
 * Holds one global color resource id that CommonDialog uses as its fallback color for the right
 * button.
 */
package com.hj.uikit.dialog;

public class DialogDefaults {

  private static int defaultColor;

  public static void setDefaultColor(int color) {
    defaultColor = color;
  }

  public static int getDefaultColor() {
    return defaultColor;
  }
}
