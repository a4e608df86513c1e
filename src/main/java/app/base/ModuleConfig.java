/*
 * Declares the classes a concrete app supplies to the base code through
 * BaseApplication.createModuleConfig. Each accessor returns a Class bounded by a base type, so
 * callers can instantiate or start the app's own subclass without knowing it. Two of the
 * accessors, getToolbarClass and getPluginClass, are unbounded.
 */
package app.base;

import app.reminder.receiver.AlarmWakeReceiver;
import app.webview.BillingFlow;
import app.webview.BillingClient;
import app.ui.lap.BaseDetailFragment;
import app.ui.lap.BaseListFragment;
import app.ui.lap2.AbstractScreenFragment;
import app.ui.lap2.SimpleScreenFragment;
import app.launch.DeepLinkActivity;
import app.launch.LaunchActivity;
import app.ui.list.ItemListActivity;
import app.ui.diagnostics.SettingsPanel;
import app.ui.diagnostics.SettingsStore;
import app.devmenu.StorageCache;
import app.devmenu.StorageHelper;
import app.tabbar.StackActivity;
import app.ui.list2.VideoPlayer;
import app.voice.VoiceSearchActivity;
import app.reminder.core.ReminderJobService;

/**
 * An abstract ModuleConfig that provide the public interface
 * so that foundation base can publish classes
 */
public abstract class ModuleConfig {

    /**
     * Must return a LaunchActivity subclass; callers rely on the bound rather than the method
     * name.
     */
    public abstract Class<? extends LaunchActivity> getMenuClass();

    public abstract Class<? extends BaseDetailFragment> getCardClass();

    public abstract Class<? extends AbstractScreenFragment> getWidgetClass();

    public abstract Class<? extends SimpleScreenFragment> getPanelClass();

    public abstract Class<? extends BaseListFragment> getListClass();

    public abstract Class<? extends SimpleScreenFragment> getSheetClass();
    
    public abstract Class<? extends SettingsStore> getBadgeClass();
    
    public abstract Class<? extends StorageHelper> getDialogClass();
    
    public abstract Class<? extends DeepLinkActivity> getRowClass();
    
    public abstract Class<? extends BillingClient> getHintClass();
    
    public abstract Class<? extends ItemListActivity> getBannerClass();
    
    public abstract Class<? extends SettingsPanel> getChipClass();

    public abstract Class<? extends StorageCache> getGridClass();

    /**
     * Unbounded, so no base type is enforced at compile time.
     */
    public abstract Class<?> getToolbarClass();
    
    public abstract Class<? extends BillingFlow> getTooltipClass();

    public abstract Class<? extends VideoPlayer> getFormClass();

    public abstract Class<? extends StackActivity> getTabClass();
    
    public abstract Class<? extends VoiceSearchActivity> getOverlayClass();

    /**
     * Unbounded as well; whatever uses it must check the type itself.
     */
    public abstract Class<?> getPluginClass();

    /**
     * Must return an AlarmWakeReceiver subclass.
     */
    public abstract Class<? extends AlarmWakeReceiver> getServiceClass();

    /**
     * The JobService that runs the reminder jobs; its class is the ComponentName of every JobInfo.
     */
    public abstract Class<? extends ReminderJobService> getJobServiceClass();
}
