package com.belrinex.eyefilter.free;

/**
 * Per-theme values for the screens that colour their own toolbar and controls, indexed by the
 * stored theme (getThemeIndex), in the order of ThemeStyles.themes.
 */
public class ThemeColors {

    // Primary colour of each theme, for Color.parseColor
    public static String[] colors = {
            "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4",
            "#009688", "#283593", "#4CAF50", "#FF9800", "#424242"
    };

    // Check box button of each theme (checked: the theme colour)
    public static int[] boxes = {
            R.drawable.box_0, R.drawable.box_1, R.drawable.box_2, R.drawable.box_3,
            R.drawable.box_4, R.drawable.box_5, R.drawable.box_6, R.drawable.box_7,
            R.drawable.box_8, R.drawable.box_9, R.drawable.box_10, R.drawable.box_11,
            R.drawable.box_12
    };

    // Switch background of each theme (checked: the theme colour)
    public static int[] toggleBackgrounds = {
            R.drawable.toggle_0, R.drawable.toggle_1, R.drawable.toggle_2, R.drawable.toggle_3,
            R.drawable.toggle_4, R.drawable.toggle_5, R.drawable.toggle_6, R.drawable.toggle_7,
            R.drawable.toggle_8, R.drawable.toggle_9, R.drawable.toggle_10, R.drawable.toggle_11,
            R.drawable.toggle_12
    };
}
