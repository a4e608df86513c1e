/*
 * Hosts a TabbarFragment as the master pane and drives the detail stack of its current menu stack,
 * which it reaches through currentDetailPage. A menu selection either opens a submenu screen on
 * that stack, pushes a NavFragment or LapClassificationFragment, or goes to the superclass, which
 * shows the item. The updateHeader and onPop calls carry a stack's depth, title and tag. When the
 * tag is the current stack's, they drive the action bar's up button and title or the default
 * detail; other tags go to the superclass. The activity also adds voice, development and
 * full-screen menu entries and pops the stack on the up button. It saves the up state and the
 * title override across recreation.
 */
package app.tabbar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.R;
import app.agenda.model.AppConfig;
import app.agenda.model.ContentCatalog;
import app.agenda.model.EventPeriod;
import app.base.BaseApplication;
import app.menu.item.MenuItem2;
import app.menu.screen.MenuHostFragment;
import app.menu.screen.MenuPageFragment.SelectionEvent;
import app.menu.screen.MenuPageFragment.SelectionListener;
import app.menu.screen.MenuPagerFragment;
import app.menu.screen.MenuPagerFragment.ScreenSelectionListener;
import app.menu.screen.MenuStackFragment;
import app.navigation.BaseFragment;
import app.navigation.BaseSearchFragment;
import app.navigation.ContentActivity;
import app.navigation.ContentPresenter;
import app.navigation.Destination;
import app.navigation.DetailActivity;
import app.navigation.NavigableActivity;
import app.ui.list2.NavFragment;
import app.support.DeviceInfo;
import app.ui.fragment.base.BaseMenuFragment;
import app.ui.lap.LapClassificationFragment;
import app.ui.widget.ViewUtils;
import app.voice.SpeechSupport;

public abstract class StackActivity
        extends ContentActivity<SelectionEvent>
        implements
        ScreenSelectionListener,
        SelectionListener
{
    private static final String STACK_BUTTON_UP_ENABLED_KEY = "STACK_BUTTON_UP_ENABLED_KEY";
    private static final String STACK_TITLE_KEY = "STACK_TITLE_KEY";
    /**
     * These ids are generated at class load and are only matched in onOptionsItemSelected.
     */
    private static final int voiceMenuId = ViewUtils.newViewId("menu item voice");
    private static final int developmentMenuId = ViewUtils.newViewId("menu item development");
    private static final int fullScreenMenuId = ViewUtils.newViewId("menu item full screen");
    /**
     * Last state passed to setActionBarState; refreshViews reapplies it and onSaveInstanceState
     * saves it.
     */
    private boolean isUpEnabled;
    private String titleOverride;
    /**
     * Set in onNewIntent and consumed once in onResume.
     */
    private boolean showHomeRequested;

    /**
     * When the config disables the start screen, the intent opens the aspect destination with the
     * app title and period ALL; otherwise it starts the module's tab activity class.
     */
    public static Intent getHomeIntent(Context context) {
        BaseApplication application = BaseApplication.from(context);
        AppConfig appConfig = application.getComponent().getStore();
        boolean startScreenDisabled = appConfig.isStartScreenDisabledWithDates();
        if (startScreenDisabled) {
            Destination alarmDestination = NavigableActivity.createAspectDestination(context, appConfig.getTitle(), EventPeriod.PeriodType.ALL);
            return NavigableActivity.createIntent(context, alarmDestination, null);
        } else {
            Class<?> homeActivityClass = BaseApplication.from(context).getModuleConfig().getTabClass();
            return new Intent(context, homeActivityClass);
        }
    }

    /**
     * Follows master fragment, tabbar stack and menu stack; a null at any step gives null, and
     * every caller checks for it.
     */
    private MenuStackFragment currentDetailPage() {
        TabbarFragment tabbar = (TabbarFragment) getMasterFragment();
        if (tabbar == null) return null;

        MenuHostFragment tabbarStack = tabbar.getTabbarStack();
        if (tabbarStack == null) return null;

        return tabbarStack.getMenuStack();
    }

    /**
     * Tag of the current menu stack, compared in updateHeader and onPop with the tag of the
     * reporting stack.
     */
    private String currentTag() {
        Fragment stack = currentDetailPage();
        return stack == null ? null : stack.getTag();
    }

    /**
     * The selected item's content must be a MenuItem2; the event title becomes the destination
     * title.
     */
    @Override protected Destination createDetailSpec(SelectionEvent event) {
        MenuItem2 menuItem = (MenuItem2) event.item.getContent();
        return buildDestination(menuItem, event.title);
    }

    @Override protected boolean isHomeEnabled() {
        return true;
    }

    /**
     * Pushes the fragment of the given destination onto the detail stack.
     *
     * @param insideDialog	if true, the superclass handles the destination.
     * @param destination	holds the context and information about the destination
     */
    @Override protected void openKeepingStack(boolean insideDialog, Destination destination) {
        // Inside a dialog the superclass handles the destination and the detail stack is left as it
        // is.
        if (insideDialog) {
            super.openKeepingStack(insideDialog, destination);
            return;
        }

        BaseSearchFragment fragment = null;

        if (destination.getFragmentClass() == NavFragment.class) {
            fragment = new NavFragment();
        } else if (destination.getFragmentClass() == LapClassificationFragment.class) {
            fragment = new LapClassificationFragment();
        }
        // Any fragment class other than these two leaves the method without opening anything.
        if (fragment == null) return;

        // Passes no path and the destination itself, while handleSpecialItem passes the item path
        // and no destination.
        attachArgs(fragment, null, destination.getTitle(), destination);
        pushContent(fragment, destination.getTitle());
    }

    /**
     * Returns true only after pushing a NAV or CLASSIFICATION fragment in master-detail mode;
     * every other type is decided by the superclass.
     */
    @Override protected boolean handleSpecialItem(MenuItem2 item) {
        BaseSearchFragment fragment = null;
        switch (item.getType()) {
        case NAV:
            // In single pane these types return false, so onSelect passes the event on to
            // showItem.
            if (!isMasterDetail()) return false;
            fragment = new NavFragment();
            break;
        case CLASSIFICATION:
            if (!isMasterDetail()) return false;
            fragment = new LapClassificationFragment();
            break;
        default: // check other type
            return super.handleSpecialItem(item);
        }
        attachArgs(fragment, item.getPath(), item.getTitle(), null);
        pushContent(fragment, item.getTitle());
        return true;
    }

    @Override protected void openHome() {
        // Compared by exact class, so a subclass of the tab class takes the superclass path.
        Class<?> homeActivityClass = BaseApplication.from(this).getModuleConfig().getTabClass();
        if (getClass() == homeActivityClass) { // the home activity pops its detail stack to the root
            popBackStack(true);
        } else {
            super.openHome();
        }
    }

    /**
     * The up button shows only above the root. For example, depth 2 enables it and depth 1
     * disables it, and setActionBarState shows the title override only together with the up
     * button.
     */
    @Override public void updateHeader(int depth, String titleOverride, String tag) {
        boolean tagsMatch = tag != null && tag.equals(currentTag());
        if (tagsMatch) {
            setActionBarState(depth > 1, titleOverride);
        } else {
            super.updateHeader(depth, titleOverride, tag);
        }
    }

    /**
     * Reapplies the stored action bar state after the superclass refreshes its views.
     */
    @Override protected void refreshViews() {
        super.refreshViews();
        setActionBarState(isUpEnabled, titleOverride);
    }

    @Override protected void onTagChanged(String lastTag) {
        super.onTagChanged(lastTag);
        // Runs the same tablet back check that onResume runs.
        updateBackState();
    }

    /**
     * Any screen selection from the pager is treated as a request for home; the screen id is not
     * used.
     */
    @Override public void onScreenSelected(String screenId) {
        openHome();
    }

    /**
     * Goes through setActionBarState so the action bar updates at once; values missing from the
     * bundle fall back to the current fields.
     */
    @Override protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            setActionBarState(savedInstanceState.getBoolean(STACK_BUTTON_UP_ENABLED_KEY, isUpEnabled), savedInstanceState.getString(STACK_TITLE_KEY, titleOverride));
        }
    }

    /**
     * Items with children open as a submenu screen on the detail stack, except ABFALLWECKER items.
     * On tablets, those always open the aspect with no period; on phones with the dates menu
     * screen disabled, they open it with period ALL. Leaf items are pushed when handleSpecialItem
     * accepts them and are otherwise shown with showItem.
     */
    @Override public void onSelect(SelectionEvent event) {
        app.menu.screen.MenuItem2 menuItem = event.item;
        MenuItem2 content = (MenuItem2) menuItem.getContent();
        if (menuItem.hasChildren()) {
            if (content.getType() == MenuItem2.MenuItemType.ABFALLWECKER) {
                BaseApplication application = BaseApplication.from(this);
                AppConfig appConfig = application.getComponent().getStore();
                if (DeviceInfo.isTablet(this)) {
                    openAspect(NavigableActivity.TransitionMode.DEFAULT, content.getTitle(), null);
                    return;
                } else {
                    if (appConfig.isDatesMenuScreenDisabled()) {
                        openAspect(NavigableActivity.TransitionMode.DEFAULT, content.getTitle(), EventPeriod.PeriodType.ALL);
                        return;
                    }
                }
            }
            showDetailPage(menuItem);
        } else if (!handleSpecialItem(content)) {
            showItem(event);
        }
    }

    /**
     * For the current stack, MAY_POP_DEPENDENCIES shows the default detail and SHOULD_POP_ALONE
     * leaves it; pops from other stacks go to the superclass.
     */
    @Override public void onPop(FragmentStackController.PopPolicy policy, String tag) {
        boolean tagsMatch = tag != null && tag.equals(currentTag());
        if (tagsMatch) {
            if (policy == FragmentStackController.PopPolicy.MAY_POP_DEPENDENCIES) {
                showDefaultDetail();
            }
        } else {
            super.onPop(policy, tag);
        }
    }

    /**
     * Without a default item in the catalog, returns a destination with no activity class and no
     * title that shows BackgroundFragment.
     */
    @Override protected Destination getDefaultDetail() {
        final BaseApplication application = BaseApplication.from(this);
        final ContentCatalog contentCatalog = application.getComponent().getDataset();

        app.menu.screen.MenuItem2 defaultItem = contentCatalog.getDefaultItem(this);
        if (defaultItem == null) {
            return new Destination() {
                @Override public Class<? extends DetailActivity> getActivityClass() {
                    return null;
                }
                @Override public Class<? extends BaseFragment> getFragmentClass() {
                    return BackgroundFragment.class;
                }
                @Override public String getTitle() {
                    return null;
                }
            };
        }
        // Otherwise the default item goes through createDetailSpec in a SelectionEvent with a null
        // second argument.
        return createDetailSpec(new SelectionEvent(defaultItem, null));
    }

    /**
     * Each entry is added only when it applies: voice when speech is available, development in
     * internal builds, and full screen in master-detail mode. The order values keep them in that
     * sequence.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        if (SpeechSupport.isSpeechAvailable(this)) {
            MenuItem voiceItem = menu.add(Menu.NONE, voiceMenuId, 100001, R.string.titleVoice);
            voiceItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            voiceItem.setIcon(R.drawable.voiceIcon);
        }

        if (BaseApplication.isInternalBuild()) {
            MenuItem developmentItem = menu.add(Menu.NONE, developmentMenuId, 100002, R.string.titleDevelopment);
            developmentItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            developmentItem.setIcon(R.drawable.developmentIcon);
        }

        if (isMasterDetail()) {
            MenuItem fullscreenItem = menu.add(Menu.NONE, fullScreenMenuId, 100003, R.string.titleFullScreen);
            fullscreenItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            fullscreenItem.setIcon(R.drawable.fullScreenIcon);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only records the request; openHome then runs in onResume.
        if (intent.getBooleanExtra("lap_show_home", false)) {
            showHomeRequested = true;
        }
    }

    /**
     * The second parameter becomes the stack title of the pushed entry; pushes always animate, and
     * nothing happens without a detail stack.
     */
    private void pushContent(BaseMenuFragment fragment, String tag) {
        FragmentStackController stack = currentDetailPage();
        if (stack != null) stack.pushFragment(fragment, tag, true);
    }

    private void showDetailPage(app.menu.screen.MenuItem2 screen) {
        MenuStackFragment stack = currentDetailPage();
        if (stack != null) stack.openScreen(screen, true);
    }

    /**
     * Returns false when there is no stack or only its root; force pops to the root, and otherwise
     * only one level is popped.
     */
    private boolean popBackStack(boolean force) {
        FragmentStackController stack = currentDetailPage();
        if (stack == null) return false;
        if (!stack.canPop()) return false;
        if (force) {
            stack.popToRoot(true);
        } else {
            stack.popBack(true);
        }
        return true;
    }

    /**
     * Both values are stored even without an action bar, so refreshViews and onSaveInstanceState
     * still have them. The override is shown only with the up button; otherwise the config title
     * appears, so a stack at depth 1 always shows the config title.
     */
    private void setActionBarState(boolean isUpEnabled, String titleOverride) {
        this.isUpEnabled = isUpEnabled;
        this.titleOverride = titleOverride;
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isUpEnabled);
            this.isUpEnabled = isUpEnabled;
            if (isUpEnabled && titleOverride != null) {
                actionBar.setTitle(titleOverride);
            } else {
                actionBar.setTitle(BaseApplication.from(this).getComponent().getStore().getTitle());
            }
        }
    }

    /** On tablets, pops an alarm screen from the top of the detail stack. */
    private void updateBackState() {
        // SHOULD_POP_ALONE keeps onPop from showing the default detail after this pop. An alarm
        // page at the root stays, because popWithPolicy does nothing at depth 1.
        if (DeviceInfo.isTablet(this)) {
            FragmentStackController stack = currentDetailPage();
            if (stack != null) {
                BaseMenuFragment fragment = stack.currentFragment();
                if (fragment instanceof MenuPagerFragment) { // check top item
                    final MenuPagerFragment pager = (MenuPagerFragment) fragment;
                    final String screenId = pager.getScreenId();
                    if (ContentCatalog.isAlarmKey(screenId)) { // check detail page is alarms
                        stack.popWithPolicy(true, FragmentStackController.PopPolicy.SHOULD_POP_ALONE); // pop detail page
                    }
                }
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == voiceMenuId) {
            openVoiceSearch();
            return true;
        } else if (itemId == developmentMenuId) {
            openDevelopment();
            return true;
        } else if (itemId == fullScreenMenuId) {
            // Toggles the master pane and switches the icon to match the new state.
            boolean wantFullScreen = !isMasterHidden();
            setMasterHidden(wantFullScreen);
            item.setIcon(wantFullScreen ? R.drawable.exitFullScreenIcon : R.drawable.fullScreenIcon);
            return true;
        } else if (itemId == android.R.id.home) {
            // The up button pops one level; the event is consumed even when there is no stack.
            FragmentStackController stack = currentDetailPage();
            if (stack != null) stack.popBack(true);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // A pending home request runs before updateBackState, so the back check sees the stack as
        // openHome left it.
        if (showHomeRequested) {
            showHomeRequested = false;
            openHome();
        }

        updateBackState();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STACK_BUTTON_UP_ENABLED_KEY, isUpEnabled);
        // The title is saved only when set; restoreState then falls back to the current field.
        if (titleOverride != null) outState.putString(STACK_TITLE_KEY, titleOverride);
    }

    @Override protected Class<? extends ContentPresenter<SelectionEvent>> getMasterClass() {
        return TabbarFragment.class;
    }

    @Override protected Class<SelectionEvent> getItemClass() {
        return SelectionEvent.class;
    }

}
