package com.fenlatra.lite;

import com.melmemex.zhuishu.R;

/**
 * The lite client's second resource holder. Each nested class names resources the way its callers
 * do; every field is the R resource of the same role (layouts under their file names).
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StringIds {
        private StringIds() {
        }

        public static final int add_favorite = R.string.add_favorite;
        public static final int author_more_format = R.string.author_more_format;
        public static final int categorySuffix = R.string.categorySuffix;
        public static final int download_completed = R.string.download_completed;
        public static final int download_failed = R.string.download_failed;
        public static final int download_paused = R.string.download_paused;
        public static final int download_progress = R.string.download_progress;
        public static final int download_started = R.string.download_started;
        public static final int favorited = R.string.favorited;
        public static final int hint_format = R.string.hint_format;
        public static final int noCategory = R.string.noCategory;
        public static final int notice_checked = R.string.notice_checked;
        public static final int notice_unchecked = R.string.notice_unchecked;
        public static final int page_count = R.string.page_count;
        public static final int page_next = R.string.page_next;
        public static final int page_prev = R.string.page_prev;
        public static final int search_cancel = R.string.search_cancel;
        public static final int search_submit = R.string.search_submit;
        public static final int swipe_last_update = R.string.swipe_last_update;
        public static final int swipe_pull = R.string.swipe_pull;
        public static final int swipe_refreshing = R.string.swipe_refreshing;
        public static final int swipe_release = R.string.swipe_release;
        public static final int works_count_format = R.string.works_count_format;
    }

    public static final class ViewIds {
        private ViewIds() {
        }

        public static final int action_text = R.id.action_text;
        public static final int author = R.id.author;
        public static final int author_initial = R.id.author_initial;
        public static final int author_more = R.id.author_more;
        public static final int badge = R.id.badge;
        public static final int bookCategory = R.id.bookCategory;
        public static final int bookCover = R.id.bookCover;
        public static final int bookInfo = R.id.bookInfo;
        public static final int bookSubtitle = R.id.bookSubtitle;
        public static final int bookTitle = R.id.bookTitle;
        public static final int bookTypeIcon = R.id.bookTypeIcon;
        public static final int book_cover = R.id.book_cover;
        public static final int book_name = R.id.book_name;
        public static final int catalog = R.id.catalog;
        public static final int description = R.id.description;
        public static final int detail_author = R.id.detail_author;
        public static final int detail_description = R.id.detail_description;
        public static final int detail_subtitle = R.id.detail_subtitle;
        public static final int favorite = R.id.favorite;
        public static final int hint_flipper = R.id.hint_flipper;
        public static final int hint_search = R.id.hint_search;
        public static final int history_first = R.id.history_first;
        public static final int history_second = R.id.history_second;
        public static final int icon = R.id.icon;
        public static final int lastBookMark = R.id.lastBookMark;
        public static final int markChapterName = R.id.markChapterName;
        public static final int markNote = R.id.markNote;
        public static final int markSubtitle = R.id.markSubtitle;
        public static final int markTitle = R.id.markTitle;
        public static final int newest = R.id.newest;
        public static final int notice_close = R.id.notice_close;
        public static final int notice_flipper = R.id.notice_flipper;
        public static final int notice_open = R.id.notice_open;
        public static final int notice_panel = R.id.notice_panel;
        public static final int notice_switch = R.id.notice_switch;
        public static final int notice_text = R.id.notice_text;
        public static final int number = R.id.number;
        public static final int page_button = R.id.page_button;
        public static final int quick_search = R.id.quick_search;
        public static final int rank = R.id.rank;
        public static final int read = R.id.read;
        public static final int search_back = R.id.search_back;
        public static final int search_clear = R.id.search_clear;
        public static final int search_input = R.id.search_input;
        public static final int subtitle = R.id.subtitle;
        public static final int swipe_arrow = R.id.swipe_arrow;
        public static final int swipe_progress = R.id.swipe_progress;
        public static final int swipe_time = R.id.swipe_time;
        public static final int swipe_title = R.id.swipe_title;
        public static final int title = R.id.title;
        public static final int title_action = R.id.title_action;
        public static final int title_progress = R.id.title_progress;
        public static final int title_text = R.id.title_text;
        public static final int updateCount = R.id.updateCount;
        public static final int updateDivider = R.id.updateDivider;
        public static final int update_info = R.id.update_info;
        public static final int works_count = R.id.works_count;
    }

    public static final class LayoutIds {
        private LayoutIds() {
        }

        public static final int bookItem = R.layout.lite_book_item;
        public static final int hint_item = R.layout.lite_hint_item;
        public static final int item_accurate = R.layout.lite_item_accurate;
        public static final int item_author_more = R.layout.lite_item_author_more;
        public static final int item_author_title = R.layout.lite_item_author_title;
        public static final int item_author_works = R.layout.lite_item_author_works;
        public static final int item_detail = R.layout.lite_item_detail;
        public static final int item_notice = R.layout.lite_item_notice;
        public static final int item_quick_search = R.layout.lite_item_quick_search;
        public static final int item_relate = R.layout.lite_item_relate;
        public static final int item_search_history = R.layout.lite_item_search_history;
        public static final int item_simple = R.layout.lite_item_simple;
        public static final int item_tips = R.layout.lite_item_tips;
        public static final int item_title = R.layout.lite_item_title;
        public static final int lastBookItem = R.layout.lite_last_book_item;
        public static final int loadingItem = R.layout.lite_loading_item;
        public static final int markBookItem = R.layout.lite_mark_book_item;
        public static final int markTitleItem = R.layout.lite_mark_title_item;
        public static final int notice_item = R.layout.lite_notice_item;
        public static final int placeholderItem = R.layout.lite_placeholder_item;
        public static final int swipe_refresh_strip = R.layout.lite_swipe_refresh_strip;
    }

    public static final class DrawableIds {
        private DrawableIds() {
        }

        public static final int add_favorite_bg = R.drawable.lite_add_favorite_bg;
        public static final int bookTypeDefault = R.drawable.lite_book_type_default;
        public static final int categoryIcon = R.drawable.lite_category_icon;
        public static final int defaultCover = R.drawable.lite_default_cover;
        public static final int default_cover = R.drawable.lite_default_cover;
        public static final int download_icon = R.drawable.lite_download_icon;
        public static final int favorited_bg = R.drawable.lite_favorited_bg;
        public static final int infoIcon = R.drawable.lite_info_icon;
        public static final int lastBookCover = R.drawable.lite_last_book_cover;
        public static final int menuDefaultStyle = R.drawable.lite_menu_default_style;
        public static final int menuLargeStyle = R.drawable.lite_menu_large_style;
        public static final int notice_checked_bg = R.drawable.lite_notice_checked_bg;
        public static final int notice_unchecked_bg = R.drawable.lite_notice_unchecked_bg;
        public static final int rank_default_bg = R.drawable.lite_rank_default_bg;
        public static final int rank_first_bg = R.drawable.lite_rank_first_bg;
        public static final int rank_second_bg = R.drawable.lite_rank_second_bg;
        public static final int rank_third_bg = R.drawable.lite_rank_third_bg;
        public static final int webBackground = R.drawable.lite_web_background;
    }

    public static final class ColorRes {
        private ColorRes() {
        }

        public static final int refreshText = R.color.refreshText;
        public static final int webBackground = R.color.webBackground;
    }

    public static final class DimenRes {
        private DimenRes() {
        }

        public static final int iconPadding = R.dimen.iconPadding;
        public static final int menuCompactBottomPadding = R.dimen.menuCompactBottomPadding;
        public static final int menuCompactTopPadding = R.dimen.menuCompactTopPadding;
        public static final int menuLargeBottomPadding = R.dimen.menuLargeBottomPadding;
        public static final int menuLargeTopPadding = R.dimen.menuLargeTopPadding;
        public static final int menuMediumBottomPadding = R.dimen.menuMediumBottomPadding;
        public static final int menuMediumTopPadding = R.dimen.menuMediumTopPadding;
        public static final int shopMenuInset = R.dimen.shopMenuInset;
    }

    public static final class IntegerRes {
        private IntegerRes() {
        }

        public static final int titleMaxEms = R.integer.titleMaxEms;
    }

    public static final class ArrayRes {
        private ArrayRes() {
        }

        public static final int bookTypeIcons = R.array.bookTypeIcons;
    }

    public static final class array {
        private array() {
        }

        public static final int excluded_dir_names = R.array.excluded_dir_names;
        public static final int file_defined_extensions = R.array.file_defined_extensions;
        public static final int file_extensions = R.array.file_extensions;
    }

    public static final class color {
        private color() {
        }

        public static final int primary_wait_strip_background = R.color.primary_wait_strip_background;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int fast_scroll_thumb_height = R.dimen.fast_scroll_thumb_height;
        public static final int fast_scroll_thumb_width = R.dimen.fast_scroll_thumb_width;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int fast_scroll_thumb = R.drawable.fast_scroll_thumb;
    }

    public static final class id {
        private id() {
        }

        public static final int swipe_list_view = R.id.listView;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] TabBarThumbStrip = R.styleable.TabBarThumbStrip;
    }
}
