/*
 * Copies view ids from R.id into constants under the same names. Each field reads the same-named
 * R.id entry, so removing an id from every layout or resource file breaks compilation of this
 * class. Renaming an id means changing both the resource name and the constant, and then every
 * place that reads the constant.
 */
package app.resources2;

import app.R;

/**
 * View ids, one per name the code reads.
 */
public final class Ids {

    public static final int b = R.id.b;
    public static final int c = R.id.c;
    public static final int calendarContainer = R.id.calendarContainer;
    public static final int card_extra = R.id.card_extra;
    /**
     * Several names here look alike but are separate entries, each with its own R.id value:
     * recycler and recycler_view, webView and web_view, stackContainerId and stack_container. A
     * layout has to use exactly the name that its reading code looks up. A lookup through the
     * wrong one of such a pair finds no view in that layout.
     */
    public static final int contentLayout = R.id.contentLayout;
    public static final int d = R.id.d;
    public static final int detailContainer = R.id.detailContainer;
    public static final int detailFab = R.id.detailFab;
    public static final int detailTitle = R.id.detailTitle;
    public static final int e = R.id.e;
    public static final int error = R.id.error;
    public static final int footer = R.id.footer;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int headerImage = R.id.headerImage;
    public static final int image = R.id.image;
    public static final int image_container = R.id.image_container;
    public static final int index_sidebar = R.id.index_sidebar;
    public static final int itemBadge = R.id.itemBadge;
    public static final int itemImage = R.id.itemImage;
    public static final int itemSubtitle = R.id.itemSubtitle;
    public static final int itemSubtitleFrame = R.id.itemSubtitleFrame;
    public static final int itemTitle = R.id.itemTitle;
    public static final int lapTabContent = R.id.lapTabContent;
    public static final int lapTabCount = R.id.lapTabCount;
    public static final int lapTabDivider = R.id.lapTabDivider;
    public static final int lapTabItems = R.id.lapTabItems;
    public static final int lapTabLayout = R.id.lapTabLayout;
    public static final int lapViewPager = R.id.lapViewPager;
    public static final int loading = R.id.loading;
    public static final int loadingContainer = R.id.loadingContainer;
    public static final int menuGrid = R.id.menuGrid;
    public static final int menuPager = R.id.menuPager;
    public static final int menuStackContainer = R.id.menuStackContainer;
    public static final int monthLabel = R.id.monthLabel;
    public static final int nextButton = R.id.nextButton;
    public static final int pager = R.id.pager;
    public static final int paneId = R.id.paneId;
    public static final int percent = R.id.percent;
    public static final int previousButton = R.id.previousButton;
    public static final int progress_bar = R.id.progress_bar;
    public static final int recycler = R.id.recycler;
    public static final int recycler_view = R.id.recycler_view;
    /**
     * Names with underscores and camel-case names are both kept as they appear in R.id. Neither
     * form may be converted into the other, because the field must keep the resource's exact name
     * to compile.
     */
    public static final int retry_button = R.id.retry_button;
    public static final int searchMenuItem = R.id.searchMenuItem;
    public static final int stackContainerId = R.id.stackContainerId;
    public static final int stack_container = R.id.stack_container;
    public static final int subtitle = R.id.subtitle;
    public static final int tabContainer = R.id.tabContainer;
    public static final int tabImage = R.id.tabImage;
    public static final int tabTitle = R.id.tabTitle;
    public static final int text = R.id.text;
    public static final int title = R.id.title;
    public static final int voice_aspect_container = R.id.voice_aspect_container;
    public static final int voice_result_text = R.id.voice_result_text;
    public static final int webView = R.id.webView;
    public static final int web_image = R.id.web_image;
    public static final int web_view = R.id.web_view;
    public static final int weekdayContainer = R.id.weekdayContainer;
}
