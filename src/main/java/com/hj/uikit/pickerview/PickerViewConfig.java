package com.hj.uikit.pickerview;

/**
 * App-wide style of the picker views, set once when the app starts and kept here.
 */
public class PickerViewConfig {
    private static boolean styleFlag;
    private static float styleSize;
    private static int eraseColor;
    private static int checkColor;
    private static int textColor;

    public static void setStyle(boolean flag, float size, int eraseColor, int checkColor, int textColor) {
        PickerViewConfig.styleFlag = flag;
        PickerViewConfig.styleSize = size;
        PickerViewConfig.eraseColor = eraseColor;
        PickerViewConfig.checkColor = checkColor;
        PickerViewConfig.textColor = textColor;
    }
}
