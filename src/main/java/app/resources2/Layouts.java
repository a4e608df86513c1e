/*
 * Maps each layout name the code uses to its generated id in R.layout, listed alphabetically, so
 * other classes reach layouts through this class instead of R directly; every field is a plain
 * copy of the same-named R.layout value and nothing is computed.
 */
package app.resources2;

import app.R;

/**
 * Layout resource ids, one per name the code reads.
 */
public final class Layouts {

    /**
     * Each id follows the name of its layout resource, so renaming or deleting a layout file
     * breaks the matching line here at compile time rather than at run time.
     */
    public static final int c = R.layout.c;
    public static final int calendarLayout = R.layout.calendarLayout;
    public static final int container = R.layout.container;
    public static final int contentLayout = R.layout.contentLayout;
    public static final int detailLayout = R.layout.detailLayout;
    /**
     * MediaCaptureActivity.onCreateContent inflates this layout as the detail frame and gives its
     * root the fragmentContainer id, which showFragment then replaces into.
     */
    public static final int fragment_container = R.layout.fragment_container;
    public static final int fragment_index_list = R.layout.fragment_index_list;
    public static final int fragment_progress = R.layout.fragment_progress;
    public static final int fragment_recycler_list = R.layout.fragment_recycler_list;
    public static final int fragment_voice_result = R.layout.fragment_voice_result;
    public static final int item_index_header = R.layout.item_index_header;
    public static final int item_index_text = R.layout.item_index_text;
    public static final int item_index_web = R.layout.item_index_web;
    public static final int item_list_card = R.layout.item_list_card;
    public static final int item_list_header = R.layout.item_list_header;
    public static final int item_list_label = R.layout.item_list_label;
    public static final int item_list_separator = R.layout.item_list_separator;
    public static final int item_list_spacer = R.layout.item_list_spacer;
    public static final int item_list_web = R.layout.item_list_web;
    public static final int lapPager = R.layout.lapPager;
    public static final int lapTabItem = R.layout.lapTabItem;
    public static final int lapTabs = R.layout.lapTabs;
    public static final int menuGridItem = R.layout.menuGridItem;
    public static final int menuHost = R.layout.menuHost;
    public static final int menuPage = R.layout.menuPage;
    public static final int menuPager = R.layout.menuPager;
    public static final int menuTabItem = R.layout.menuTabItem;
    public static final int menuTabs = R.layout.menuTabs;
    public static final int reminder_list = R.layout.reminder_list;
    public static final int webViewLayout = R.layout.webViewLayout;
    public static final int weekdayLabel = R.layout.weekdayLabel;
}
