/*
 * Names the concrete class behind each slot of the base module config: the app.start subclasses
 * for most slots, a few shared library classes, and null where the app has none. Each getter
 * returns a fixed class literal and holds no state, so its answer never changes between calls.
 * Slot names do not match the returned types one to one (the menu slot, for example, returns the
 * launcher activity), so go by the returned class when tracing what a slot opens.
 */
package app.start;

import app.base.ModuleConfig;
import app.devmenu.StorageCache;
import app.ui.lap2.SimpleScreenFragment;
import app.ui.list.ItemListActivity;
import app.voice.VoiceSearchActivity;

/**
 * The concrete screens, services and receivers of the app.
 */
public class Modules extends ModuleConfig {

    @Override
    public Class<Launch> getMenuClass() {
        return Launch.class;
    }

    @Override
    public Class<Card> getCardClass() {
        return Card.class;
    }

    @Override
    public Class<Aspect> getWidgetClass() {
        return Aspect.class;
    }

    /**
     * The panel and sheet slots both return SimpleScreenFragment, so both open the same fragment
     * type.
     */
    @Override
    public Class<SimpleScreenFragment> getPanelClass() {
        return SimpleScreenFragment.class;
    }

    @Override
    public Class<ListScreen> getListClass() {
        return ListScreen.class;
    }

    @Override
    public Class<SimpleScreenFragment> getSheetClass() {
        return SimpleScreenFragment.class;
    }

    @Override
    public Class<Status> getBadgeClass() {
        return Status.class;
    }

    @Override
    public Class<DevMenu> getDialogClass() {
        return DevMenu.class;
    }

    @Override
    public Class<DeepLink> getRowClass() {
        return DeepLink.class;
    }

    @Override
    public Class<Settings> getHintClass() {
        return Settings.class;
    }

    @Override
    public Class<ItemListActivity> getBannerClass() {
        return ItemListActivity.class;
    }

    @Override
    public Class<Reminders> getChipClass() {
        return Reminders.class;
    }

    @Override
    public Class<StorageCache> getGridClass() {
        return StorageCache.class;
    }

    /**
     * The app has no header toolbar screen.
     */
    @Override
    public Class<?> getToolbarClass() {
        // Code reading this slot receives null instead of a class to open.
        return null;
    }

    @Override
    public Class<Web> getTooltipClass() {
        return Web.class;
    }

    @Override
    public Class<Nav> getFormClass() {
        return Nav.class;
    }

    @Override
    public Class<Home> getTabClass() {
        return Home.class;
    }

    @Override
    public Class<VoiceSearchActivity> getOverlayClass() {
        return VoiceSearchActivity.class;
    }

    /**
     * The app has no plugin.
     */
    @Override
    public Class<?> getPluginClass() {
        return null;
    }

    /**
     * The service slot hands back Alarm, a subclass of AlarmWakeReceiver, not a service class.
     */
    @Override
    public Class<Alarm> getServiceClass() {
        return Alarm.class;
    }

    @Override
    public Class<Jobs> getJobServiceClass() {
        return Jobs.class;
    }
}
