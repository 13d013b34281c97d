/*
 * Typed wrapper over one private SharedPreferences file. The private getters read with a default
 * and the putters write with apply. Many public names are aliases that call another accessor, so a
 * write through any name is seen through all of them; for example, setFilterOn(true) makes
 * isAppFilterActive return true. Two values are derived rather than stored: getPercentStep looks
 * its number up in a resource array, and getNotificationPriority combines the icon mode with the
 * filter flag.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Each value is stored once under one key;
 * where the screens call a value by several names, the other names reach the same key.
 */
public class AppSettings {

    // A warm amber; FilterService recomputes both colours from the chosen preset before it paints.
    private static final int DEFAULT_COLOR = 0xB4FFA000;

    private Context context;
    private SharedPreferences prefs;

    public AppSettings(Context context) {
        this.context = context;
        // Every instance opens the same named file, so separate AppSettings objects see the same
        // values.
        this.prefs = context.getSharedPreferences("com.belrinex.eyefilter.free", Context.MODE_PRIVATE);
    }

    private boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    private void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    private int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    // Filter shown
    public boolean isFilterEnabled() { return getBoolean("filter_enabled", false); }
    /**
     * filter_enabled is the one key behind all three filter-shown names, and it is off on a fresh
     * install.
     */
    public void setFilterEnabled(boolean enabled) { putBoolean("filter_enabled", enabled); }
    public boolean isFilterOn() { return isFilterEnabled(); }
    public void setFilterOn(boolean on) { setFilterEnabled(on); }
    public boolean isAppFilterActive() { return isFilterEnabled(); }
    public void setAppFilterActive(boolean active) { setFilterEnabled(active); }

    // Apps excepted from the filter
    public boolean isExceptEnabled() { return getBoolean("except_enabled", false); }
    /**
     * except_enabled, except_pending and except_active are separate keys; only the
     * ExceptListChanged pair aliases except_pending, which AppTaskAdapter sets when a package is
     * ticked.
     */
    public void setExceptEnabled(boolean enabled) { putBoolean("except_enabled", enabled); }
    public boolean isExceptPending() { return getBoolean("except_pending", false); }
    public void setExceptPending(boolean pending) { putBoolean("except_pending", pending); }
    public boolean isExceptListChanged() { return isExceptPending(); }
    public void setExceptListChanged(boolean changed) { setExceptPending(changed); }
    public boolean isExceptActive() { return getBoolean("except_active", false); }
    public void setExceptActive(boolean active) { putBoolean("except_active", active); }

    // Screen on: the except polling runs only while it is
    public void setScreenOn(boolean on) { putBoolean("screen_on", on); }
    /**
     * Reads the key that setScreenOn writes, and defaults to true until a screen state has been
     * stored.
     */
    public boolean isPollingEnabled() { return getBoolean("screen_on", true); }

    // Navigation-bar filter
    public boolean isNavigationBarFilter() { return getBoolean("navi_filter", false); }
    public boolean isNaviFilter() { return isNavigationBarFilter(); }
    public void setNaviFilter(boolean navi) { putBoolean("navi_filter", navi); }

    // Flash allowed
    public boolean isFlashAllowed() { return getBoolean("flash_enabled", false); }
    public boolean isFlashEnabled() { return isFlashAllowed(); }
    public void setFlashEnabled(boolean enabled) { putBoolean("flash_enabled", enabled); }

    // Shake; count and vibration are spinner positions
    public boolean isShakeEnabled() { return getBoolean("shake_enabled", false); }
    public void setShakeEnabled(boolean enabled) { putBoolean("shake_enabled", enabled); }
    public boolean isShakeOn() { return isShakeEnabled(); }
    /**
     * Count and vibration hold spinner positions, not real counts or strengths; 0 is the first
     * entry.
     */
    public int getShakeCount() { return getInt("shake_count", 0); }
    public void setShakeCount(int count) { putInt("shake_count", count); }
    public int getShakeCountIndex() { return getShakeCount(); }
    public int getShakeVibration() { return getInt("shake_vibration", 0); }
    public void setShakeVibration(int vibration) { putInt("shake_vibration", vibration); }

    // Dual (custom) mode
    public boolean isDualFilterMode() { return getBoolean("dual_filter_mode", false); }
    public void setDualFilterMode(boolean dual) { putBoolean("dual_filter_mode", dual); }
    public boolean isCustomFilter() { return isDualFilterMode(); }

    // Single mode: intensity % and colour
    public int getFilterAutoProgress() { return getInt("filter_auto_progress", 50); }
    /**
     * Progress values are percentages and default to 50.
     */
    public void setFilterAutoProgress(int progress) { putInt("filter_auto_progress", progress); }
    public int getFilterLevel() { return getFilterAutoProgress(); }
    public void setFilterLevel(int level) { setFilterAutoProgress(level); }
    /**
     * The single and dual modes keep separate colour keys with the same default, so changing one
     * mode's colour leaves the other's alone.
     */
    public int getFilterAutoColor() { return getInt("filter_auto_color", DEFAULT_COLOR); }
    public void setFilterAutoColor(int color) { putInt("filter_auto_color", color); }

    // Dual mode: colour, its %, brightness %
    public int getFilterColor() { return getInt("filter_color", DEFAULT_COLOR); }
    public void setFilterColor(int color) { putInt("filter_color", color); }
    public int getFilterColorProgress() { return getInt("filter_color_progress", 50); }
    public void setFilterColorProgress(int progress) { putInt("filter_color_progress", progress); }
    public int getBrightnessProgress() { return getInt("brightness_progress", 50); }
    public void setBrightnessProgress(int progress) { putInt("brightness_progress", progress); }
    /**
     * setCustomFilterLevel writes the dual-mode brightness, not filter_auto_progress, which
     * setFilterLevel writes.
     */
    public void setCustomFilterLevel(int level) { setBrightnessProgress(level); }

    // Colour set (0: the 8 basic colours, 1: the 32) and the preset in it
    public int getFilterSet() { return getInt("filter_set", 0); }
    public int getFilterIndex() { return getInt("filter_index", 0); }
    public void setFilterIndex(int index) { putInt("filter_index", index); }

    // Animation: 0..6 one of FilterService's, any other value none (7 is the list's "None")
    public int getFilterAnimation() { return getInt("filter_animation", 7); }
    public void setFilterAnimation(int animation) { putInt("filter_animation", animation); }

    // +/- step: the 1-based position in filter_interval_array, whose entry holds the percent
    public int getFilterInterval() { return getInt("filter_interval", 1); }
    public void setFilterInterval(int interval) { putInt("filter_interval", interval); }

    public int getPercentStep() {
        // Subtracts one because the stored position is 1-based; it must lie between 1 and the
        // array's length, or the index is out of bounds. Every non-digit is stripped before
        // parsing, so an entry such as "10 %" gives 10; an entry with no digits makes parseInt
        // throw.
        String entry = context.getResources().getStringArray(R.array.filter_interval_array)[getFilterInterval() - 1];
        return Integer.parseInt(entry.replaceAll("[^0-9]", ""));
    }

    // Theme: the key Main and the screens read directly
    public int getThemeStyle() { return getInt("theme_style", 9); }
    public void setThemeStyle(int style) { putInt("theme_style", style); }
    public int getThemeIndex() { return getThemeStyle(); }

    // Notification icon
    public int getFilterIcon() { return getInt("filter_icon", 0); }
    public void setFilterIcon(int icon) { putInt("filter_icon", icon); }
    public int getIconIndex() { return getFilterIcon(); }

    // Status-bar icon: 0 always, 1 while the filter is shown, 2 none
    public void setStatusBarIconMode(int mode) { putInt("statusbar_icon_mode", mode); }
    public boolean isIconTipShown() { return getBoolean("icon_tip_shown", false); }
    public void setIconTipShown(boolean shown) { putBoolean("icon_tip_shown", shown); }

    // 0 shows the icon in the status bar, 1 hides it
    public int getNotificationPriority() {
        int mode = getInt("statusbar_icon_mode", 0);
        // Example: mode 1 gives 0 (shown) while the filter is on and 1 (hidden) while it is off,
        // and mode 2 always gives 1. Any mode other than 0 and 1 counts as hidden.
        return (mode == 0 || (mode == 1 && isFilterEnabled())) ? 0 : 1;
    }

    // Notification look: no screen sets these, so they read their defaults
    public int getNotificationType() { return getInt("notification_type", 0); }
    public int getNotificationColor() { return getInt("notification_color", 0); }
    /**
     * The fallbacks are string resources resolved on every call, so they follow the current locale
     * while nothing is stored.
     */
    public String getNotificationTitle() { return prefs.getString("notification_title", context.getString(R.string.app_name)); }
    public String getNotificationOnText() { return prefs.getString("notification_on_text", context.getString(R.string.settings_notification_on)); }
    public String getNotificationOffText() { return prefs.getString("notification_off_text", context.getString(R.string.settings_notification_off)); }

    // Filter widget: size (its layout) and style (its background)
    public int getWidgetSize() { return getInt("widget_size", 0); }
    public void setWidgetSize(int size) { putInt("widget_size", size); }
    /**
     * getIconStyle reads the widget size key, not filter_widget_style.
     */
    public int getIconStyle() { return getWidgetSize(); }
    public int getFilterWidgetStyle() { return getInt("filter_widget_style", 0); }
    /**
     * setWidgetFilterIndex writes the style key that getFilterWidgetStyle reads.
     */
    public void setWidgetFilterIndex(int style) { putInt("filter_widget_style", style); }

    // Flash widget: size (its layout) and style (its background)
    public int getFlashWidgetSize() { return getInt("flash_widget_size", 0); }
    public void setFlashWidgetSize(int size) { putInt("flash_widget_size", size); }
    /**
     * Like the filter widget, the flash aliases map icon style to size and icon index to style.
     */
    public int getFlashIconStyle() { return getFlashWidgetSize(); }
    public int getFlashWidgetStyle() { return getInt("flash_widget_style", 0); }
    public void setFlashWidgetStyle(int style) { putInt("flash_widget_style", style); }
    public int getFlashIconIndex() { return getFlashWidgetStyle(); }

    // Widget taps, counted for the double tap
    public int getWidgetTapCount() { return getInt("widget_tap_count", 0); }
    /**
     * Taps are counted per widget under separate keys.
     */
    public void setWidgetTapCount(int count) { putInt("widget_tap_count", count); }
    public int getFlashTapCount() { return getInt("flash_tap_count", 0); }
    public void setFlashTapCount(int count) { putInt("flash_tap_count", count); }

    // Quick filter: QuickService runs while it is on
    public boolean isQuickFilterEnabled() { return getBoolean("quick_filter_enabled", false); }
    public void setQuickFilterEnabled(boolean enabled) { putBoolean("quick_filter_enabled", enabled); }
    /**
     * Both names return the stored enabled flag; neither asks whether QuickService is actually
     * running.
     */
    public boolean isQuickServiceEnabled() { return isQuickFilterEnabled(); }
    public boolean isQuickServiceRunning() { return isQuickFilterEnabled(); }
    public int getQuickFilterMode() { return getInt("quick_filter_mode", 0); }
    public void setQuickFilterMode(int mode) { putInt("quick_filter_mode", mode); }
    public int getQuickIcon() { return getInt("quick_icon", 0); }
    public void setQuickIcon(int icon) { putInt("quick_icon", icon); }

    // Other
    public boolean isShortcutCreated() { return getBoolean("shortcut_created", false); }
    public void setShortcutCreated(boolean created) { putBoolean("shortcut_created", created); }
    /**
     * These keys only have setters; no getter in this class reads them.
     */
    public void setSoftNavigation(boolean soft) { putBoolean("soft_navigation", soft); }
    public void setOverlayAllowed(boolean allowed) { putBoolean("overlay_allowed", allowed); }
    public void setFilterDegree(int degree) { putInt("filter_degree", degree); }
}
