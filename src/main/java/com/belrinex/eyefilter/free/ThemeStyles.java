/*
 * Parallel lookup tables that turn a stored index into a resource id, so each group must keep the
 * same length and order: themes, colors and colorCodes have 13 entries, and icons, filterIcons,
 * bgColors and widgetListBackgrounds have 6. The two colour preset tables differ in size, 8 and
 * 32, so an index valid for set 1 can overrun set 0. All tables are public mutable statics shared
 * by every caller. Only filterLevelIcons is computed, once, in the static initializer when the
 * class is first used, before any caller can read it.
 */
package com.belrinex.eyefilter.free;

/**
 * Resource ids chosen by a stored index: the theme (theme_style), the notification icon, the
 * colour preset, the filter level and the widget style.
 */
public class ThemeStyles {

    // One style per entry of filter_theme_array
    public static Integer[] themes = {
            R.style.FilterTheme_Red, R.style.FilterTheme_Pink, R.style.FilterTheme_Purple,
            R.style.FilterTheme_DeepPurple, R.style.FilterTheme_Indigo, R.style.FilterTheme_Blue,
            R.style.FilterTheme_LightBlue, R.style.FilterTheme_Cyan, R.style.FilterTheme_Teal,
            R.style.FilterTheme_DarkBlue, R.style.FilterTheme_Green, R.style.FilterTheme_Orange,
            R.style.FilterTheme_Black
    };

    // Primary colour of each theme, read with ContextCompat.getColor
    public static Integer[] colors = {
            R.color.red_primary, R.color.pink_primary, R.color.purple_primary,
            R.color.deep_purple_primary, R.color.indigo_primary, R.color.blue_primary,
            R.color.light_blue_primary, R.color.cyan_primary, R.color.teal_primary,
            R.color.primary_dark_blue, R.color.green_primary, R.color.orange_primary,
            R.color.black_primary
    };

    // The same colour of each theme as a "#RRGGBB" string resource
    public static Integer[] colorCodes = {
            R.string.theme_color_code_0, R.string.theme_color_code_1, R.string.theme_color_code_2,
            R.string.theme_color_code_3, R.string.theme_color_code_4, R.string.theme_color_code_5,
            R.string.theme_color_code_6, R.string.theme_color_code_7, R.string.theme_color_code_8,
            R.string.theme_color_code_9, R.string.theme_color_code_10, R.string.theme_color_code_11,
            R.string.theme_color_code_12
    };

    // Notification small icon of each entry of filter_icon_array
    public static Integer[] icons = {
            R.drawable.ic_noti_0, R.drawable.ic_noti_1, R.drawable.ic_noti_2, R.drawable.ic_noti_3,
            R.drawable.ic_noti_4, R.drawable.ic_noti_5
    };

    // The Filter tab's picture of each entry of filter_icon_array
    public static Integer[] filterIcons = {
            R.drawable.filter_icon_0, R.drawable.filter_icon_1, R.drawable.filter_icon_2,
            R.drawable.filter_icon_3, R.drawable.filter_icon_4, R.drawable.filter_icon_5
    };

    // The 8 basic colour presets (colour set 0)
    public static Integer[] filterColorIcons = {
            R.drawable.filter_color_0, R.drawable.filter_color_1, R.drawable.filter_color_2,
            R.drawable.filter_color_3, R.drawable.filter_color_4, R.drawable.filter_color_5,
            R.drawable.filter_color_6, R.drawable.filter_color_7
    };

    // The 32 colour presets (colour set 1)
    public static Integer[] filterColorIconsAlt = {
            R.drawable.filter_color_alt_0, R.drawable.filter_color_alt_1,
            R.drawable.filter_color_alt_2, R.drawable.filter_color_alt_3,
            R.drawable.filter_color_alt_4, R.drawable.filter_color_alt_5,
            R.drawable.filter_color_alt_6, R.drawable.filter_color_alt_7,
            R.drawable.filter_color_alt_8, R.drawable.filter_color_alt_9,
            R.drawable.filter_color_alt_10, R.drawable.filter_color_alt_11,
            R.drawable.filter_color_alt_12, R.drawable.filter_color_alt_13,
            R.drawable.filter_color_alt_14, R.drawable.filter_color_alt_15,
            R.drawable.filter_color_alt_16, R.drawable.filter_color_alt_17,
            R.drawable.filter_color_alt_18, R.drawable.filter_color_alt_19,
            R.drawable.filter_color_alt_20, R.drawable.filter_color_alt_21,
            R.drawable.filter_color_alt_22, R.drawable.filter_color_alt_23,
            R.drawable.filter_color_alt_24, R.drawable.filter_color_alt_25,
            R.drawable.filter_color_alt_26, R.drawable.filter_color_alt_27,
            R.drawable.filter_color_alt_28, R.drawable.filter_color_alt_29,
            R.drawable.filter_color_alt_30, R.drawable.filter_color_alt_31
    };

    // One entry for every level 0..100, five shades from light to dark
    public static Integer[] filterLevelIcons = new Integer[101];

    static {
        // Five drawables shared across the 101 levels.
        Integer[] shades = {
                R.drawable.level_0, R.drawable.level_1, R.drawable.level_2, R.drawable.level_3,
                R.drawable.level_4
        };
        // The inclusive bound fills all 101 slots, so any level from 0 to 100 can be looked up
        // directly.
        for (int level = 0; level <= 100; level++) {
            // Integer division picks one shade per 20 levels: 45 gives 2 and level_2, and 99 gives
            // 4. 100 gives 5, which the min clamps to 4, so level_4 covers 80 to 100 while every
            // other shade covers 20 levels.
            filterLevelIcons[level] = shades[Math.min(level / 20, shades.length - 1)];
        }
    }

    // Widget background of each entry of filter_widget_array / flash_widget_array
    public static Integer[] bgColors = {
            R.drawable.widget_bg_0, R.drawable.widget_bg_1, R.drawable.widget_bg_2,
            R.drawable.widget_bg_3, R.drawable.widget_bg_4, R.drawable.widget_bg_5
    };

    // The same widget styles as list row backgrounds
    public static Integer[] widgetListBackgrounds = {
            R.drawable.widget_list_bg_0, R.drawable.widget_list_bg_1, R.drawable.widget_list_bg_2,
            R.drawable.widget_list_bg_3, R.drawable.widget_list_bg_4, R.drawable.widget_list_bg_5
    };
}
