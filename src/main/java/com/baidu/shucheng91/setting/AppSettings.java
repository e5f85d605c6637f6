/*
 * Wraps one SharedPreferences file behind a lazily built singleton. getInstance creates it on
 * first use, and refresh, release and reset only clear or rebuild that reference. Every getter
 * reads the store on each call, with a default written in code that applies until a value is
 * stored under that key. Setters go through small helpers that commit with apply. Many getters are
 * aliases of another getter, so several names always return one stored value, and two public
 * booleans live only on the instance and are never stored.
 */
package com.baidu.shucheng91.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;

/**
 * The app's stored settings (SharedPreferences "setting"): reading brightness and power mode,
 * screen orientation, file list order, reader layout and a few free keys. One instance is loaded
 * on demand and dropped by release(); every setter writes through at once.
 */
public final class AppSettings {

    /**
     * Changing this name starts from an empty store; values saved under the old name are no longer
     * read.
     */
    static final String PREFS = "setting";

    // keys
    static final String KEY_POWER_MODE = "power_mode";
    static final String KEY_FOLLOW_SYSTEM = "light_follow_system";
    static final String KEY_LIGHT_LEVEL = "light_level";
    static final String KEY_ORIENTATION = "screen_orientation";
    static final String KEY_SORT_TYPE = "file_sort_type";
    static final String KEY_LIST_ORDER = "file_list_order";
    static final String KEY_PAGE_TURN = "page_turn_mode";
    static final String KEY_DAY_MODE = "day_mode";
    static final String KEY_FULL_SCREEN = "full_screen";
    static final String KEY_TIMEOUT_LEVEL = "screen_timeout_level";
    static final String KEY_SYNC_TIME = "sync_time";
    static final String KEY_DOMOB_ICON = "domob_icon";
    static final String KEY_DISCOVER_LOAD = "discover_load_mode";

    /** Power modes: normal, or the low-battery mode that dims the screen when the battery is low. */
    public static final int POWER_NORMAL = 0;
    public static final int POWER_LOW_BATTERY = 1;

    /** Default brightness level (0..255) for reading. */
    public static final int DEFAULT_LIGHT_LEVEL = 128;

    /**
     * Read and replaced only inside synchronized static methods, so two threads calling
     * getInstance at once still share one instance.
     */
    private static AppSettings instance;

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Context context() {
        // ApplicationInit.appContext must be set before the first getInstance, because the
        // constructor calls getSharedPreferences on it.
        return ApplicationInit.appContext;
    }

    /** The loaded settings, loading them on first use. */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(context());
        }
        return instance;
    }

    /** Same as getInstance. */
    public static AppSettings load() {
        return getInstance();
    }

    /** Makes sure the settings are loaded. */
    public static void init() {
        // load and init are plain aliases of getInstance; init discards the result and only forces
        // the first load.
        getInstance();
    }

    /** Drops the loaded instance, so the next getInstance reads the store again. */
    public static synchronized void refresh() {
        // refresh and release do the same thing and leave stored values alone. The next access
        // builds a new instance, whose useSmoothScroll and overlapFirstLine start again at their
        // defaults.
        instance = null;
    }

    /** Drops the loaded instance (on screen destroy); the store keeps its values. */
    public static synchronized void release() {
        instance = null;
    }

    /** Reloads the settings from the store. */
    public static synchronized void reset() {
        // Unlike refresh, the new instance is built here, inside the same lock, rather than on the
        // next access.
        instance = null;
        getInstance();
    }

    // ---------------------------------------------------------------- free keys

    public static long getLong(String key, long defValue) {
        // Static shortcuts over the singleton. readLongSetting and writeLongSetting below reach
        // the same keys through an instance.
        return getInstance().prefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value.
        getInstance().prefs.edit().putLong(key, value).apply();
    }

    public long readLongSetting(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    /**
     * Uses this instance's own store rather than going through getInstance, so an instance already
     * dropped by release still reads and writes the same file.
     */
    public void writeLongSetting(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String readStringSetting(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void writeStringSetting(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Raw accessors that the typed getters build on. They accept any key, so a mistyped key
     * quietly returns the default.
     */
    int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    // ---------------------------------------------------------------- brightness and power

    /** POWER_NORMAL or POWER_LOW_BATTERY (SavePower.LOW_BATTERY). */
    public int getPowerMode() {
        // Any stored int comes back as is; nothing limits it to the two constants.
        return getInt(KEY_POWER_MODE, POWER_NORMAL);
    }

    /** True when reading screens keep the system brightness. */
    public boolean isFollowSystem() {
        // Defaults to true until a value is stored under light_follow_system.
        return getBoolean(KEY_FOLLOW_SYSTEM, true);
    }

    /** The reading brightness, 1..255. */
    public int getLightLevel() {
        // Returns DEFAULT_LIGHT_LEVEL, 128, until a level is stored. Stored values are not
        // range-checked.
        return getInt(KEY_LIGHT_LEVEL, DEFAULT_LIGHT_LEVEL);
    }

    /** Screen timeout while reading: 0 system, 1 five minutes, 2 fifteen minutes. */
    public int getScreenTimeoutLevel() {
        return getInt(KEY_TIMEOUT_LEVEL, 0);
    }

    // ---------------------------------------------------------------- screen

    /** The orientation lock: 0 portrait, 1 landscape, 2 unlocked (follows the sensor). */
    public int getOrientation() {
        return getInt(KEY_ORIENTATION, 0);
    }

    public int getScreenOrientation() {
        return getOrientation();
    }

    public void setOrientation(int orientation) {
        // Stores the value unchecked; getOrientation and getScreenOrientation read it back.
        putInt(KEY_ORIENTATION, orientation);
    }

    public boolean isFullScreen() {
        return getBoolean(KEY_FULL_SCREEN, true);
    }

    public boolean isDayMode() {
        // Day is the default. isToggleOn, isLightTheme, getNightMode and the mode-dependent colour
        // defaults all derive from this one key, so setDayMode changes all of them.
        return getBoolean(KEY_DAY_MODE, true);
    }

    public void setDayMode(boolean day) {
        putBoolean(KEY_DAY_MODE, day);
    }

    /** Whether the reader menu's lamp is on: the day scheme, which the lamp switches. */
    public boolean isToggleOn() {
        return isDayMode();
    }

    /** Page turn effect index (0 none, 1 slide, 2 curl...). */
    public int getPageTurnMode() {
        // Default 1; isCurlEnabled is true only when this returns 2.
        return getInt(KEY_PAGE_TURN, 1);
    }

    // ---------------------------------------------------------------- file list

    /** File sort: 0 by name, 1 by size, 2 by time, 3 by reading progress. */
    public int getSortType() {
        return getInt(KEY_SORT_TYPE, 0);
    }

    public void setSortType(int type) {
        putInt(KEY_SORT_TYPE, type);
    }

    /** 0 ascending, 1 descending. */
    public int getListOrder() {
        return getInt(KEY_LIST_ORDER, 0);
    }

    // ---------------------------------------------------------------- lite

    public void setSyncTime(long time) {
        writeLongSetting(KEY_SYNC_TIME, time);
    }

    public boolean isDomobIconEnabled() {
        return getBoolean(KEY_DOMOB_ICON, false);
    }

    /** How the discover page loads: 0 from cache first, 1 from the network. */
    public static int getDiscoverLoadMode() {
        // Static, unlike its neighbours, so callers need no instance; it still goes through
        // getInstance.
        return getInstance().getInt(KEY_DISCOVER_LOAD, 0);
    }

    // ---------------------------------------------------------------- reader layout

    static final String KEY_FONT_LEVEL = "font_size_level";
    static final String KEY_LINE_SPACING = "line_spacing";
    static final String KEY_PARA_SPACING = "paragraph_spacing";
    static final String KEY_TITLE_SPACING = "title_spacing";
    static final String KEY_CHAR_SPACING = "char_spacing";
    static final String KEY_COLUMN_GAP = "column_gap";
    static final String KEY_COLUMN_MODE = "column_mode";
    static final String KEY_PAGE_MODE = "page_mode";
    static final String KEY_LAYOUT_MODE = "layout_mode";
    static final String KEY_TYPESET_MODE = "typeset_mode";
    static final String KEY_PARAGRAPH_MODE = "paragraph_mode";
    static final String KEY_INDENT_MODE = "indent_mode";
    static final String KEY_EMPTY_LINE_MODE = "empty_line_mode";
    static final String KEY_DRAW_MODE = "draw_mode";
    static final String KEY_READ_MODE = "read_mode";
    static final String KEY_DISPLAY_MODE = "display_mode";
    static final String KEY_FLING_MODE = "fling_mode";
    static final String KEY_FOOTER_STYLE = "footer_style";
    static final String KEY_PADDING_LEFT = "padding_left";
    static final String KEY_PADDING_RIGHT = "padding_right";
    static final String KEY_TEXT_COLOR = "text_color";
    static final String KEY_HIGHLIGHT_COLOR = "highlight_color";
    static final String KEY_LINE_COLOR = "line_color";
    static final String KEY_BG_COLOR = "background_color";
    static final String KEY_BG_TYPE = "background_type";
    static final String KEY_BG_IMAGE = "background_image";
    static final String KEY_BOX_STYLE = "box_style";
    static final String KEY_PAPER_STYLE = "paper_style";
    static final String KEY_FONT_NAME = "font_name";
    static final String KEY_TYPEFACE_INDEX = "typeface_index";
    static final String KEY_BOLD = "font_bold";
    static final String KEY_ITALIC = "font_italic";
    static final String KEY_UNDERLINE = "font_underline";
    static final String KEY_NOTE_COLOR = "note_color_index";
    static final String KEY_CHAPTER_NAME = "show_chapter_name";
    static final String KEY_DETAIL = "show_read_detail";
    static final String KEY_HEADER = "show_header";
    static final String KEY_FOOTER = "show_footer";
    static final String KEY_HEADER_TOP = "header_on_top";
    static final String KEY_KEEP_LAST_LINE = "keep_last_line";
    static final String KEY_PARA_INDENT = "paragraph_indent";
    static final String KEY_READ_INFO = "show_read_info";
    static final String KEY_TAP_ZONE = "tap_zone";
    static final String KEY_LAYOUT_RESET = "layout_reset";

    /** Scroll pages smoothly in the vertical (scroll) page mode. */
    public boolean useSmoothScroll = true;

    /** In the vertical mode, repeat the previous page's last line as the next page's first. */
    public boolean overlapFirstLine = false;

    /** Font size level; the text size is 12 + level (sp). Read under four names. */
    public int getFontSize() {
        // Default level 6 until setTextLayout stores one.
        return getInt(KEY_FONT_LEVEL, 6);
    }

    public int getFontSizeLevel() {
        return getFontSize();
    }

    public int getTextSizeLevel() {
        return getFontSize();
    }

    public int getTextSize() {
        return getFontSize();
    }

    /** Stores the font size level and the line spacing (the reader's text settings panel). */
    public void setTextLayout(int fontSizeLevel, int lineSpacing) {
        // Both values go through one editor and one apply, so no read sees a new font level paired
        // with the old line spacing.
        prefs.edit().putInt(KEY_FONT_LEVEL, fontSizeLevel).putInt(KEY_LINE_SPACING, lineSpacing).apply();
    }

    /** Space between lines in pixels; the leading and vertical spacing are the same value. */
    public int getLineSpacing() {
        // Default 8. setTextLayout is the only writer of this key in the class.
        return getInt(KEY_LINE_SPACING, 8);
    }

    public int getVerticalSpacing() {
        return getLineSpacing();
    }

    public int getLeadingSpace() {
        return getLineSpacing();
    }

    /** Space between paragraphs in pixels. */
    public int getParagraphSpacing() {
        return getInt(KEY_PARA_SPACING, 10);
    }

    public int getParaSpacing() {
        return getParagraphSpacing();
    }

    /** Space below a chapter title in pixels. */
    public int getTitleSpacing() {
        return getInt(KEY_TITLE_SPACING, 20);
    }

    /** Extra space between characters in pixels. */
    public int getHorizontalSpacing() {
        return getInt(KEY_CHAR_SPACING, 0);
    }

    /** Gap between the two columns of the two-column layout, in pixels. */
    public int getColumnGap() {
        return getInt(KEY_COLUMN_GAP, 20);
    }

    /** 0 one column, 1 two columns (landscape). */
    public int getColumnMode() {
        return getInt(KEY_COLUMN_MODE, 0);
    }

    /** 0 vertical scrolling, 1 horizontal pages. */
    public int getPageMode() {
        return getInt(KEY_PAGE_MODE, 1);
    }

    public int getLayoutMode() {
        return getInt(KEY_LAYOUT_MODE, 0);
    }

    public int getTypesetMode() {
        return getInt(KEY_TYPESET_MODE, 0);
    }

    public int getParagraphMode() {
        return getInt(KEY_PARAGRAPH_MODE, 0);
    }

    /** 0 no indent, 1 two-character indent. */
    public int getIndentMode() {
        return getInt(KEY_INDENT_MODE, 1);
    }

    /** 0 keeps empty lines, other values drop them. */
    public int getEmptyLineMode() {
        // Default 1, so empty lines are dropped until 0 is stored.
        return getInt(KEY_EMPTY_LINE_MODE, 1);
    }

    public int getDrawMode() {
        return getInt(KEY_DRAW_MODE, 0);
    }

    /** 0 normal, 1 simple reading mode. */
    public int getReadMode() {
        return getInt(KEY_READ_MODE, 0);
    }

    public int getDisplayMode() {
        return getInt(KEY_DISPLAY_MODE, 0);
    }

    /** 0 flings turn pages at any speed, 1 only fast flings. */
    public int getFlingMode() {
        return getInt(KEY_FLING_MODE, 1);
    }

    public int getFooterStyle() {
        return getInt(KEY_FOOTER_STYLE, 0);
    }

    /** Left margin (dp). */
    public int getPaddingLeft() {
        return getInt(KEY_PADDING_LEFT, 15);
    }

    /** Right margin (dp). */
    public int getPaddingRight() {
        return getInt(KEY_PADDING_RIGHT, 15);
    }

    /**
     * These four are fixed dp values with no key behind them, so no stored setting changes them.
     */
    public int getIndentWidthDp() {
        return 28;
    }

    public int getHeaderHeightDp() {
        return 24;
    }

    public int getFooterHeightDp() {
        return 24;
    }

    public int getEndMarginDp() {
        return 15;
    }

    // ---------------------------------------------------------------- reader colours and fonts

    /** Text colour (ARGB); the font colour is the same value. */
    public int getTextColor() {
        // The default is picked by isDayMode at call time. Once text_color is stored, the stored
        // value wins in both modes. getLineColor and getBackgroundColor work the same way.
        return getInt(KEY_TEXT_COLOR, isDayMode() ? 0xFF333333 : 0xFF8A8A8A);
    }

    public int getFontColor() {
        return getTextColor();
    }

    public int getHighlightColor() {
        // One default for both modes, unlike the text, line and background colours.
        return getInt(KEY_HIGHLIGHT_COLOR, 0xFF3DAA5C);
    }

    public int getLineColor() {
        return getInt(KEY_LINE_COLOR, isDayMode() ? 0xFFCCCCCC : 0xFF444444);
    }

    public int getBackgroundColor() {
        return getInt(KEY_BG_COLOR, isDayMode() ? 0xFFF5EFDC : 0xFF1E1E1E);
    }

    /** 0 colour, 1 built-in paper, 2 picture file (getBackgroundImage). */
    public int getBackgroundType() {
        return getInt(KEY_BG_TYPE, 0);
    }

    /** Path of the background picture, or null. */
    public String getBackgroundImage() {
        // Null by default, unlike getPath and getFileList below, which default to an empty string.
        return prefs.getString(KEY_BG_IMAGE, null);
    }

    /** The page background: the picture when one is set and readable, else the colour. */
    public android.graphics.drawable.Drawable getBackgroundDrawable(Context context) {
        String image = getBackgroundImage();
        // Both conditions must hold. Type 2 with no path, or a path with any other type, falls
        // through to the colour.
        if (getBackgroundType() == 2 && image != null) {
            // decodeFile returns null for a missing or undecodable file, which also falls back to
            // the colour.
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(image);
            if (bitmap != null) {
                return new android.graphics.drawable.BitmapDrawable(context.getResources(), bitmap);
            }
        }
        // Type 1 also ends here, since only type 2 is handled above.
        return new android.graphics.drawable.ColorDrawable(getBackgroundColor());
    }

    public int getBoxStyle() {
        return getInt(KEY_BOX_STYLE, 0);
    }

    public int getPaperStyle() {
        return getInt(KEY_PAPER_STYLE, 0);
    }

    /** File name of the reading font, or null for the system font. */
    public String getFontName() {
        return prefs.getString(KEY_FONT_NAME, null);
    }

    public int getFontTypefaceIndex() {
        return getInt(KEY_TYPEFACE_INDEX, 0);
    }

    /** The bold style name, or null when text is not bold. Read under three names. */
    public String getBold() {
        return prefs.getString(KEY_BOLD, null);
    }

    public String getBoldStyle() {
        return getBold();
    }

    public String getBoldTypeface() {
        return getBold();
    }

    /** The italic style name, or null when text is upright. Read under three names. */
    public String getItalic() {
        return prefs.getString(KEY_ITALIC, null);
    }

    public String getItalicStyle() {
        return getItalic();
    }

    public String getItalicTypeface() {
        return getItalic();
    }

    /** The underline style name, or null when text is not underlined. */
    public String getUnderline() {
        return prefs.getString(KEY_UNDERLINE, null);
    }

    public String getUnderlineStyle() {
        return getUnderline();
    }

    /** Index into ApplicationInit.getNoteColors() for new notes. */
    public int getNoteColorIndex() {
        // Stored as a bare index; nothing here checks it against the size of the colour list.
        return getInt(KEY_NOTE_COLOR, 0);
    }

    public void setNoteColorIndex(int index) {
        putInt(KEY_NOTE_COLOR, index);
    }

    /** The reading brightness (same as getLightLevel). */
    public int getBrightness() {
        // An alias, so it also starts at 128 until a level is stored.
        return getLightLevel();
    }

    /** True at night (the opposite of isDayMode). */
    public boolean getNightMode() {
        // Derived, not stored: it always equals !isDayMode(), so setDayMode(false) makes it true.
        return !isDayMode();
    }

    public boolean isLightTheme() {
        return isDayMode();
    }

    /** True when pages turn with the curl effect (page turn mode 2). */
    public boolean isCurlEnabled() {
        // With the default page turn mode 1, this is false until 2 is stored.
        return getPageTurnMode() == 2;
    }

    // ---------------------------------------------------------------- reader switches

    public boolean isChapterNameEnabled() {
        return getBoolean(KEY_CHAPTER_NAME, true);
    }

    public boolean isDetailVisible() {
        return getBoolean(KEY_DETAIL, true);
    }

    public boolean isHeaderEnabled() {
        return getBoolean(KEY_HEADER, true);
    }

    public boolean isFooterEnabled() {
        return getBoolean(KEY_FOOTER, true);
    }

    public boolean isHeaderOnTop() {
        return getBoolean(KEY_HEADER_TOP, true);
    }

    public boolean isKeepLastLine() {
        return getBoolean(KEY_KEEP_LAST_LINE, false);
    }

    public boolean isParagraphIndent() {
        // Derived from indent_mode rather than a key of its own. Any non-zero mode, including the
        // default 1, counts as indented.
        return getIndentMode() != 0;
    }

    public boolean isShowReadInfo() {
        return getBoolean(KEY_READ_INFO, true);
    }

    /** True when the middle tap zone is turned off. */
    public boolean isTapZoneEnabled() {
        return getBoolean(KEY_TAP_ZONE, false);
    }

    /** True once after a layout setting changed, so pages are laid out again. */
    public boolean needsLayoutReset() {
        // Reading clears the flag. The first call after it is set returns true and writes false,
        // and later calls return false, so only one caller sees each reset. Calling it just to
        // look also consumes the flag.
        boolean reset = getBoolean(KEY_LAYOUT_RESET, false);
        if (reset) {
            putBoolean(KEY_LAYOUT_RESET, false);
        }
        return reset;
    }

    // ---------------------------------------------------------------- image reader state

    /** Position in the current picture book, as the image reader service reports it. */
    public int getOffset() {
        // These keys are literals rather than KEY_ constants, so renaming one means changing the
        // string at its getter.
        return getInt("vip_offset", 0);
    }

    public int getPage() {
        return getInt("vip_page", 0);
    }

    public String getPath() {
        return prefs.getString("vip_path", "");
    }

    public int getStatus() {
        return getInt("vip_status", 0);
    }

    public int getProgress() {
        return getInt("vip_progress", 0);
    }

    /** 1 when the file list below is to be sent. */
    public int getFileListMode() {
        return getInt("vip_file_list_mode", 0);
    }

    public String getFileList() {
        return prefs.getString("vip_file_list", "");
    }

    /** Top and bottom page margin (dp). */
    public int getPageMargin() {
        return getInt("page_margin", 10);
    }

    /** Whether the bookmark mark in the page corner is hidden. */
    public boolean isMarkIconHidden() {
        return getBoolean("mark_icon_hidden", false);
    }
}
