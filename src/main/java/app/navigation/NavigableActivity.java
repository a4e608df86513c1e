/*
 * Routes navigation requests from list, menu, link, dialog and developer-menu callbacks to new
 * screens. Most paths build a Destination, with the activity class taken from the module
 * configuration plus a fragment class, title, optional parent key and arguments, and pass it to
 * startDestination, which turns it into an intent through createIntent; DetailActivity reads those
 * extras back. Other actions start an activity directly with only the parent class as extra, or
 * hand off to system intents, the auth flow or media pickers. On resume and after a session change
 * it can open a pending news screen, at most once for each new version.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import app.agenda.model.EventPeriod;
import app.agenda.model.Node;
import app.base.BaseApplication;
import app.base.ModuleConfig;
import app.catalog.CatalogEntry;
import app.config.AuthFlow;
import app.config.ConfigManager;
import app.devmenu.DevMenuFragment;
import app.locations.DeletedLocations;
import app.menu.item.MenuItem2;
import app.menu.item.TypedItem;
import app.menu.screen.MenuListFragment;
import app.model.pickup.NewsInfo;
import app.model.pickup.Pickup;
import app.reminder.core.ReminderJobs;
import app.resources2.Strings;
import app.support.DeviceInfo;
import app.support.ServerUrls;
import app.ui.base.MediaCaptureActivity;
import app.ui.lap.LapClassificationFragment;
import app.ui.lap.LapDetailFragment;
import app.ui.lap2.AbstractScreenFragment;
import app.ui.lap2.AspectMenuFragment;
import app.ui.lap2.LapListFragment;
import app.ui.list.ItemListFragment;
import app.ui.list2.NavFragment;
import app.webview.CommandLauncher;
import app.webview.SettingsFragment;
import app.webview.WebLinkScreen;

/**
 * Supports navigation with fragments, menus, and more.
 */
public abstract class NavigableActivity extends MediaCaptureActivity
    implements LapListFragment.LapSelectionListener, app.ui.list2.NavFragment.LapSelectionListener, LapClassificationFragment.OnResultSelectedListener,
        LapDetailFragment.OnLapActionListener, AspectMenuFragment.MenuListener, MenuListFragment.NavigationListener,
        CommandLauncher.CommandHandler, DetailDialogFragment.DialogDismissListener, DevMenuFragment.MediaRequestCallback {

  @Override
  public void onResultSelected(final CatalogEntry entry) {
    // The card activity comes from the module configuration, so the concrete screen depends on the
    // module; the anonymous destination returns this captured value.
    Class activityClass =
        BaseApplication.from(this).getModuleConfig().getCardClass();

    startDestination(TransitionMode.DEFAULT, null, new Destination() {
      @Override
      public Class<? extends DetailActivity> getActivityClass() {
        return activityClass;
      }

      @Override
      public Class<? extends BaseFragment> getFragmentClass() {
        return LapDetailFragment.class;
      }

      @Override
      public String getParentKey() {
        // The entry path becomes the lap_detail_key_key extra, which DetailActivity passes on to
        // the fragment.
        return entry.getPath();
      }

      @Override
      public String getTitle() {
        return entry.getTitle();
      }
    });
  }

  /**
   * The navigation types that help with opening some activities.
   */
  public enum TransitionMode {
    DEFAULT,
    KEEP_PREVIOUS,
    FOR_BACKGROUND,
    RESET;
  }

  /**
   * Opens the selected subitem of a LAP.
   */
  @Override
  public void onLapSelected(Pickup lap) {
    Class activityClass =
        BaseApplication.from(this).getModuleConfig().getPanelClass();
    String key = lap.getPath();
    // The screen title is the name of the lap's category.
    final String title = lap.getCategory().getName();
    startDestination(TransitionMode.KEEP_PREVIOUS, null, new Destination() {
      @Override
      public Class<? extends DetailActivity> getActivityClass() {
        return activityClass;
      }

      @Override
      public Class<? extends BaseFragment> getFragmentClass() {
        // The lap2 variant of LapDetailFragment, not the app.ui.lap one that onResultSelected
        // opens.
        return app.ui.lap2.LapDetailFragment.class;
      }

      @Override
      public String getParentKey() {
        return key;
      }

      @Override
      public String getTitle() {
        return title;
      }
    });
  }

  /**
   * Builds a destination for a menu item. Its path becomes the parent key, and the title is picked
   * in order from title, then the item's own title, then defaultTitle; for example title null,
   * item title null and defaultTitle "News" gives "News". Path and title are read once, when this
   * method runs. The arguments bundle is copied into the intent's argument bundle only when it is
   * not null.
   */
  private Destination createDestination(
      final Class<? extends DetailActivity> activityClass,
      final Class<? extends BaseFragment> fragmentClass,
      MenuItem2 item, String title, String defaultTitle, final Bundle arguments) {
    final String parentKey = item.getPath();
    if (title == null) {
      title = item.getTitle();
    }

    final String resolvedTitle = title == null ? defaultTitle : title;

    return new Destination() {

      @Override
      public Class<? extends DetailActivity> getActivityClass() {
        return activityClass;
      }

      @Override
      public Class<? extends BaseFragment> getFragmentClass() {
        return fragmentClass;
      }

      @Override
      public String getParentKey() {
        return parentKey;
      }

      @Override
      public String getTitle() {
        return resolvedTitle;
      }

      @Override
      public void putArguments(Bundle bundle) {
        if (arguments != null) {
          bundle.putAll(arguments);
        }
      }
    };
  }

  /**
   * Opens the given item, if a destination can be built for it.
   */
  private void openContentItem(MenuItem2 item, String defaultTitle) {
    // buildDestination returns null for item types it cannot open, and then nothing is started.
    Destination destination = buildDestination(item, defaultTitle);
    if (destination != null) {
      startDestination(TransitionMode.DEFAULT, null, destination);
    }
  }

  /**
   * Opens url in WebLinkScreen inside the tooltip activity; the url travels as the lap_linkurl
   * argument, and no parent key is set.
   */
  private void openWebPage(final String title, final String url, TransitionMode transitionMode, Fragment fragment) {
    Class activityClass =
        BaseApplication.from(this).getModuleConfig().getTooltipClass();
    startDestination(transitionMode, fragment, new Destination() {

      @Override
      public Class<? extends DetailActivity> getActivityClass() {
        return activityClass;
      }

      @Override
      public Class<? extends BaseFragment> getFragmentClass() {
        return WebLinkScreen.class;
      }

      @Override
      public String getTitle() {
        return title;
      }

      @Override
      public void putArguments(Bundle bundle) {
        bundle.putString("lap_linkurl", url);
      }
    });
  }

  /**
   * Same shape as openNavigation below, but with the list activity and LapClassificationFragment;
   * both destinations report isAddToStack as false.
   */
  private void openClassification(String title, String url, boolean isInsideDialog) {
    Class activityClass =
        BaseApplication.from(this).getModuleConfig().getListClass();
    openKeepingStack(isInsideDialog, new Destination() {

      @Override
      public Class<? extends DetailActivity> getActivityClass() {
        return activityClass;
      }

      @Override
      public Class<? extends BaseFragment> getFragmentClass() {
        return LapClassificationFragment.class;
      }

      @Override
      public String getTitle() {
        return title;
      }

      @Override
      public void putArguments(Bundle bundle) {
        bundle.putString("lap_linkurl", url);
      }

      @Override
      public boolean isAddToStack() {
        return false;
      }
    });
  }

  private void openNavigation(String title, String url, boolean isInsideDialog) {
    Class activityClass =
        BaseApplication.from(this).getModuleConfig().getFormClass();
    openKeepingStack(isInsideDialog, new Destination() {

      @Override
      public Class<? extends DetailActivity> getActivityClass() {
        return activityClass;
      }

      @Override
      public Class<? extends BaseFragment> getFragmentClass() {
        return NavFragment.class;
      }

      @Override
      public String getTitle() {
        return title;
      }

      @Override
      public void putArguments(Bundle bundle) {
        bundle.putString("lap_linkurl", url);
      }

      @Override
      public boolean isAddToStack() {
        return false;
      }
    });
  }

  /**
   * Subclasses return true to let openPendingDestination run; with this default it returns at
   * once.
   */
  protected boolean isPendingCheckEnabled() {
    return false;
  }

  /**
   * Opens the news screen once for each new version. It needs pending checks enabled and the
   * activity resumed, then builds a destination from the NewsInfo item, marks it completed, starts
   * it and saves the version so the next check skips it. If no destination can be built, the
   * version is not saved and the check repeats on the next call.
   */
  private void openPendingDestination() {
    if (!isPendingCheckEnabled() || !isResumed()) {
      return;
    }

    NewsInfo newsInfo = BaseApplication.from(this).getComponent().getNews();
    if (newsInfo != null && newsInfo.hasNewVersion(this)) {
      Destination destination = buildDestination(newsInfo, getResources().getString(Strings.news_title));
      if (destination == null) {
        return;
      }
      destination.markCompleted();
      startDestination(TransitionMode.DEFAULT, null, destination);
      newsInfo.saveVersion(this);
    }
  }

  /**
   * Maps the item type to an activity class from the module configuration and a fragment class;
   * every type without a case here returns null.
   */
  protected Destination buildDestination(MenuItem2 item, String defaultTitle) {
    ModuleConfig moduleConfig = BaseApplication.from(this).getModuleConfig();
    switch (item.getType()) {
      case NAV:
        return createDestination(moduleConfig.getFormClass(), NavFragment.class,
                item, null, defaultTitle, null);

      case HTML:
      case WEBSITE:
        return createDestination(moduleConfig.getTooltipClass(),
                                 WebLinkScreen.class, item, null, defaultTitle, null);

      case CLASSIFICATION:
        return createDestination(moduleConfig.getListClass(),
                                 LapClassificationFragment.class, item, null, defaultTitle, null);

      // An UNDEFINED item opens the aspect menu only when it is a TypedItem that has a type, whose
      // key goes in as lap_aspect_type. Here defaultTitle is passed as the explicit title, so it
      // wins over the item's own title. Otherwise control falls through to default and returns
      // null.
      case UNDEFINED:
        if (item instanceof TypedItem) {
          TypedItem typedItem = (TypedItem) item;
          if (typedItem.hasType()) {
            Bundle bundle = new Bundle();
            bundle.putString("lap_aspect_type",
                typedItem.getItemType().key);
            return createDestination(moduleConfig.getWidgetClass(),
                AspectMenuFragment.class, item, defaultTitle, null, bundle);
          }
        }

      default:
        return null;
    }
  }

  @Override
  public void onMenuAction(AspectMenuFragment.MenuListener.MenuAction action) {
    switch (action) {
      case SHOW_LOCATIONS:
        openLocations();
        break;

      case SHOW_SETTINGS:
        openSettings();
        break;

      case SHOW_DEVELOPMENT:
        openDevelopment();
        break;

      case REFRESH:
        // Requests an update with the flag true; dismissing a settings dialog makes the same
        // request with false.
        setRefreshing(true);
        break;
    }
  }

  @Override
  public void onShowAspect(String aspect) {
    // Flips the stored aspect setting, then reloads or resets the screen using aspect as the
    // title.
    DeviceInfo.setAspectEnabled(this, !DeviceInfo.isAspectEnabled(this));
    reloadOrResetScreen(aspect);
  }

  private void setRefreshing(boolean isRefreshing) {
    ReminderJobs.requestUpdate(this, isRefreshing);
  }

  /**
   * Opens a fixed screen with no parent key and no arguments; isCompleted is overridden to return
   * true, so these destinations count as completed without markCompleted being called.
   */
  protected void openScreen(final Class<? extends DetailActivity> activityClass,
                            final Class<? extends BaseFragment> fragmentClass, final String title) {
    startDestination(TransitionMode.DEFAULT, null, new Destination() {
      @Override
      public Class<? extends DetailActivity> getActivityClass() {
        return activityClass;
      }

      @Override
      public Class<? extends BaseFragment> getFragmentClass() {
        return fragmentClass;
      }

      @Override
      public String getTitle() {
        return title;
      }

      @Override
      public boolean isCompleted() {
        return true;
      }
    });
  }

  /**
   * Serializes the destination through createIntent, recording this activity's class as
   * lap_parent, and starts it.
   */
  protected void startDestination(TransitionMode transitionMode, Fragment fragment, Destination destination) {
    Intent intent = createIntent(this, destination, getClass());
    startActivity(intent);
  }

  protected void openKeepingStack(boolean insideDialog, Destination destination) {
    startDestination(TransitionMode.KEEP_PREVIOUS, null, destination);
  }

  /**
   * Starts the grid activity directly with only the parent class as extra, without going through a
   * Destination.
   */
  private void openService() {
    Class activityClass =
        BaseApplication.from(this).getModuleConfig().getGridClass();
    Intent intent = new Intent(this, activityClass);
    intent.putExtra("lap_parent", getClass());
    startActivity(intent);
  }

  /**
   * createAspectDestination adds the period type's key as lap_aspect_type only when type is not
   * null.
   */
  protected void openAspect(TransitionMode transitionMode, String title, EventPeriod.PeriodType type) {
    startDestination(transitionMode, null, createAspectDestination(this, title, type));
  }

  private void openLocations() {
    Class activityClass =
        BaseApplication.from(this).getModuleConfig().getBannerClass();
    openScreen(activityClass, ItemListFragment.class, getResources().getString(Strings.locations_title));
  }

  /**
   * Allows to handle things such as Settings and external urls.
   */
  protected boolean handleSpecialItem(MenuItem2 item) {
    switch (item.getType()) {
      case WEBSITE:
        String url = item.getUrl();
        if (ServerUrls.isSameHost(url, ServerUrls.UrlType.SETTINGS_URL)) {
          openSettings();
          return true;
        } else if (item.isExternal()) {
          openExternalLink(url);
          return true;
        }
        return false;
      case SETTINGS:
        openSettings();
        return true;
      default:
        return false;
    }
  }

  /**
   * Rebuilds the screen after the aspect setting changes, either by restarting this activity with
   * its own intent or by opening the aspect menu in RESET mode with title and no period type.
   */
  protected void reloadOrResetScreen(String title) {
    if (this instanceof AbstractScreenFragment) {
      Intent intent = getIntent();
      finish();
      startActivity(intent);
    } else {
      openAspect(TransitionMode.RESET, title, null);
    }
  }

  protected void openSettings() {
    Class activityClass =
        BaseApplication.from(this).getModuleConfig().getHintClass();
    openScreen(activityClass, SettingsFragment.class, getResources().getString(Strings.settings_title));
  }

  /**
   * Starts the overlay activity directly, passing only the parent class.
   */
  protected void openVoiceSearch() {
    Intent intent = new Intent(this, BaseApplication.from(this).getModuleConfig().getOverlayClass());
    intent.putExtra("lap_parent", getClass());
    startActivity(intent);
  }

  @Override
  public void onAction(String title, String link) {
    openWebPage(title, link, TransitionMode.KEEP_PREVIOUS, null);
  }

  protected void openDevelopment() {
    Class activityClass =
        BaseApplication.from(this).getModuleConfig().getDialogClass();
    Intent intent = new Intent(this, activityClass);
    intent.putExtra("lap_parent", getClass());
    startActivity(intent);
  }

  @Override
  public void onLink(CommandLauncher.LaunchCommand type, String url, String title, Fragment fragment) {
     switch (type) {
      case APP_HTTP:
        openWebPage(title, url, TransitionMode.KEEP_PREVIOUS, fragment);
        break;

      case APPNAV_HTTP:
        openNavigation(title, url, DetailDialogFragment.isInsideDetailDialog(fragment));
        break;

      case APPABC_HTTP:
        openClassification(title, url, DetailDialogFragment.isInsideDetailDialog(fragment));
        break;

      case EXTERNAL:
        openExternalLink(url);
        break;

      case MAILTO:
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        startActivity(mailIntent);
        break;

      case TEL:
        Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        startActivity(telIntent);
        break;

      case SCAN_BARCODE:
        startBarcodeScanner(url);
        break;

      case IMAGE_UPLOAD:
        pickImageForUpload(url);
        break;

      case FILE_CHOOSER:
        pickFile();
        break;

      case SELECT_CONTENT:
        pickContent();
        break;

      case RELAUNCH:
        AuthFlow.returnToLogin(this);
        break;

      case LOGOUT:
        AuthFlow.logoutWithConfirmation(this, false);
        break;

      case SHOW_BATTERY_SETTINGS:
        // The SDK check comes first, so openBatteryOptimizationSettings is only called on M or
        // later; below M, or when it returns false, a long toast is shown instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || !BaseApplication.openBatteryOptimizationSettings(this)) {
          Toast.makeText(this, Strings.battery_settings_unavailable, Toast.LENGTH_LONG).show();
        }
        break;

      case SERVICE:
        openService();
        break;
    }
  }

  @Override
  protected void onSessionChanged(ConfigManager.UpdateResult updateResult, String lastUserName,
      String newUserName, boolean success) {
    super.onSessionChanged(updateResult, lastUserName, newUserName, success);
    // Runs the news check here too, so a pending destination can open without waiting for the next
    // resume.
    openPendingDestination();
  }

  @Override
  protected void onResume() {
    super.onResume();
    openPendingDestination();
  }

  /**
   * Open the home screen.
   */
  protected void openHome() {
    Class activityClass =
        BaseApplication.from(this).getModuleConfig().getTabClass();
    // Does nothing when this is already the tab activity. Otherwise it navigates up to it;
    // CLEAR_TOP with SINGLE_TOP drops the activities above an existing instance and reuses it, and
    // lap_show_home is set to true.
    if (getClass() != activityClass) {
      Intent intent = new Intent(this, activityClass);
      intent.putExtra("lap_show_home", true);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      NavUtils.navigateUpTo(this, intent);
    }
  }

  /**
   * Handle the selection of a menu item, special items like settings first.
   */
  @Override
  public void onEntitySelected(MenuItem2 item) {
    if (!handleSpecialItem(item)) {
      openContentItem(item, null);
    }
  }

  @Override
  public void onLinkSelected(String key) {
    // Looks the key up as a node; a node that is not a MenuItem2, including null, is ignored.
    Node node = BaseApplication.from(this).getComponent().findItem(key);
    if (node instanceof MenuItem2) {
      MenuItem2 item = (MenuItem2) node;
      switch (item.getType()) {
        case SETTINGS:
          openSettings();
          break;
        case SCREEN:
          openHome();
          break;
        default:
          openContentItem(item, /*defaultTitle=*/null);
          break;
      }
    }
  }

  @Override
  public void onDetailDismissed(Class<? extends BaseFragment> fragmentClass) {
    // Compares exact classes, so subclasses of SettingsFragment or ItemListFragment do not match,
    // and a null class matches neither.
    if (fragmentClass == SettingsFragment.class) {
      setRefreshing(false);
    } else if (fragmentClass == ItemListFragment.class) {
      DeletedLocations.updateLocationSelection(this);
    }
  }

  @Override
  public void onScannerAction(DevMenuFragment.MediaRequestType type, String param) {
    switch (type) {
      case SCAN_BARCODE:
        startBarcodeScanner(param);
        break;

      case FILE_CHOOSER:
        pickFile();
        break;

      case IMAGE_UPLOAD:
        pickImageForUpload(param);
        break;
    }
  }

  /**
   * Turns a destination into the extras that DetailActivity reads. lap_detail_key_key and
   * lap_title are added only when not null, lap_fragment_arguments only when putArguments added
   * something, and lap_parent and lap_fragment always. A null activity class falls back to the
   * module's sheet class.
   */
  public static Intent createIntent(Context context, Destination destination,
      Class parentClass) {
    String detailKey = destination.getParentKey();
    Class activityClass = destination.getActivityClass();
    if (activityClass == null) {
      activityClass = BaseApplication.from(context).getModuleConfig().getSheetClass();
    }

    Intent intent = new Intent(context, activityClass);
    if (detailKey != null) {
      intent.putExtra("lap_detail_key_key", detailKey);
    }
    String title = destination.getTitle();
    if (title != null) {
      intent.putExtra("lap_title", title);
    }

    Bundle arguments = new Bundle();
    destination.putArguments(arguments);
    // An empty bundle is left out, so DetailActivity gets null and skips the merge.
    if (arguments.size() > 0) {
      intent.putExtra("lap_fragment_arguments", arguments);
    }

    intent.putExtra("lap_parent", parentClass);
    intent.putExtra("lap_fragment", destination.getFragmentClass());

    return intent;
  }

  public static Destination createAspectDestination(Context context, final String title,
      final EventPeriod.PeriodType periodType) {
    Class activityClass = BaseApplication.from(context).getModuleConfig()
                                                                   .getWidgetClass();
    return new Destination() {
      @Override
      public Class<? extends DetailActivity> getActivityClass() {
        return activityClass;
      }

      @Override
      public Class<? extends BaseFragment> getFragmentClass() {
        return AspectMenuFragment.class;
      }

      @Override
      public String getTitle() {
        return title;
      }

      @Override
      public void putArguments(Bundle bundle) {
        if (periodType != null) {
          bundle.putString("lap_aspect_type", periodType.key);
        }
      }
    };
  }
}
