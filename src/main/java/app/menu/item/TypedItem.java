/*
 * Extends a menu entry with a period type read from the same type key, which supplies a localized
 * title, a day-number subtitle and an event-count badge through EventPeriod. The display title is
 * fixed at construction: the period title when a period type is recognized, the settings string
 * for an untyped SETTINGS entry, otherwise null so getTitle falls back to the parsed title.
 */
package app.menu.item;

import android.content.Context;

import app.agenda.model.ConfigReader;
import app.agenda.model.EventPeriod;
import app.agenda.model.PlistPathException;
import app.plist.ContentSource;
import app.resources2.Strings;

public class TypedItem extends MenuItem2 implements app.menu.screen.MenuItem2.ItemDetails {
    private final EventPeriod.PeriodType itemType;
    private final String displayTitle;

    public TypedItem(Context context, ContentSource source, ConfigReader reader) throws PlistPathException {
        super(source, reader);
        this.itemType = EventPeriod.PeriodType.fromKey(ConfigReader.getStringValue(source, "type", null, true));
        this.displayTitle = (this.itemType == EventPeriod.PeriodType.UNDEFINED) ?
                (getType() == MenuItem2.MenuItemType.SETTINGS ? context.getString(Strings.settings_title) : null) : EventPeriod.ofType(this.itemType).getTitle(context);
    }

    public static ConfigReader.ModelFactory<TypedItem> factory(final Context context) {
        return new ConfigReader.ModelFactory<TypedItem>() {
            @Override
            public TypedItem create(ContentSource source, ConfigReader reader) throws PlistPathException {
                return new TypedItem(context, source, reader);
            }
        };
    }

    public EventPeriod.PeriodType getItemType() {
        return this.itemType;
    }

    public boolean hasType() {
        return this.itemType != EventPeriod.PeriodType.UNDEFINED;
    }

    /**
     * Subtitle and badge both return null for an untyped item and are recomputed from EventPeriod
     * on every call rather than cached.
     */
    @Override
    public String getSubtitle() {
        return (this.itemType == EventPeriod.PeriodType.UNDEFINED) ? null : EventPeriod.ofType(this.itemType).getDayNumberText();
    }

    @Override
    public String getBadgeText(Context context) {
        return (this.itemType == EventPeriod.PeriodType.UNDEFINED) ? null : EventPeriod.ofType(this.itemType).getEventCountText(context);
    }

    @Override
    public String getTitle() {
        return this.displayTitle == null ? super.getTitle() : this.displayTitle;
    }
}
