/*
 * Holds the app's appearance and behaviour settings, starting from built-in defaults and replaced
 * by a plist tree whose keys live in an "android" and a "common" dictionary, optionally nested
 * under a "config" key. applyConfig re-reads the settings only when the tree's revision differs
 * from the one last applied. After a full read it writes the dictionary it used to preferences as
 * plist text, and on any change it refreshes device info and sends a config-changed broadcast.
 * loadCached feeds that stored text back through applyConfig, so a cached copy takes the same path
 * as a fresh one.
 */
package app.agenda.model;

import android.content.Context;
import android.graphics.Color;

import app.base.BaseApplication;
import app.plist.ContentSource;
import app.plist.PlistException;
import app.plist.PlistReader;
import app.plist.PlistWriter;
import app.support.BroadcastAction;
import app.support.DeviceInfo;
import app.support.Logger;
import app.support.Preferences;
import app.util.ColorUtils;
import app.util.PlistUtil;

public class AppConfig {

	/**
	 * Set only after a full apply; resetDefaults leaves it alone and clear sets it back to false.
	 */
	private boolean loaded;
	private String title;
	private int baseStartColor;
	private int headerColor;
	private int foregroundColor;
	private int logoBackgroundColor;
	private String logoImage;
	private boolean logoPositionTop;
	private String notificationSound;
	private String notificationIcon;
	private String notificationVibration;
	private boolean useGcm;
	private boolean calendarModeDisabled;
	private boolean calendarModeDefault;
	private boolean calendarUsesFullButtonCategoryMarkers;
	private boolean datesMenuScreenDisabled;
	private boolean showPastDates;
	private boolean startScreenDisabled;
	private boolean startScreenHasNineIcons;
	private String startScreenBackgroundImage;
	private int startScreenBackgroundColor;
	private int startScreenTextColor;
	private BackgroundLayout backgroundLayout;
	private String startScreenUrl;
	private String dateDetailsCategoryLabel;
	private int contentScreenBackgroundColor;
	/**
	 * Kept in 1 to 90; 45 is used for missing, unreadable or out-of-range values.
	 */
	private int logoHeight;
	private String updateMessage;
	private int menuItemTextColor;
	/**
	 * Text centre as fractions of percentages; (-1, -1) is the value when no centre is configured.
	 */
	private Offset menuItemTextCenter;
	/**
	 * Scale factor where 1.0 stands for 100 percent.
	 */
	private double menuItemTextScale;
	/**
	 * True from resetDefaults until a full apply finishes; applyConfig uses it to skip a reset
	 * when defaults are already in place.
	 */
	private boolean usingDefaults;
	/**
	 * Revision string of the last applied or reset config; null before any apply and after clear.
	 */
	private String revision;
	private boolean weekStartsWithSunday;

	/**
	 * Starts on defaults; no config is read until loadCached or applyConfig is called.
	 */
	public AppConfig(Context context) {
		resetDefaults(context);
	}

	/**
	 * Restores every setting to its built-in value, with the title taken from the application
	 * label; loaded and revision are not touched, so each caller decides those.
	 */
	private void resetDefaults(Context context) {
		usingDefaults = true;
		title = BaseApplication.from(context).getAppLabel();
		baseStartColor = Color.DKGRAY;
		headerColor = Color.DKGRAY;
		logoBackgroundColor = Color.WHITE;
		foregroundColor = Color.WHITE;
		logoImage = null;
		logoPositionTop = false;
		useGcm = false;
		notificationSound = null;
		notificationIcon = null;
		notificationVibration = null;
		datesMenuScreenDisabled = false;
		showPastDates = false;
		calendarModeDisabled = false;
		calendarModeDefault = false;
		calendarUsesFullButtonCategoryMarkers = false;
		startScreenBackgroundColor = Color.WHITE;
		startScreenTextColor = Color.BLACK;
		startScreenBackgroundImage = null;
		startScreenHasNineIcons = false;
		startScreenDisabled = false;
		backgroundLayout = BackgroundLayout.DEFAULT;
		startScreenUrl = null;
		dateDetailsCategoryLabel = null;
		contentScreenBackgroundColor = Color.WHITE;
		logoHeight = 45;
		menuItemTextColor = Color.BLACK;
		menuItemTextCenter = new Offset(-1, -1);
		menuItemTextScale = 1.0;
		updateMessage = "Termine";
		weekStartsWithSunday = false;
	}

	/**
	 * Serialises the given dictionary to plist text under the "appconfig" preference, the key
	 * loadCached reads; a write error is only logged, so the in-memory settings stay applied while
	 * the cache keeps its old content.
	 */
	private void storeConfig(Context context, ContentSource root) {
		try {
			StringBuffer out = new StringBuffer();
			PlistWriter.write(root, out);
			Preferences.putString(context, "appconfig", out.toString());
		} catch (PlistException e) {
			Logger.logThrowable(e);
		}

	}

	/**
	 * True only when both the start screen and the dates menu screen are disabled.
	 */
	public boolean isStartScreenDisabledWithDates() {
		return startScreenDisabled && datesMenuScreenDisabled;
	}
	
	public boolean isCalendarModeDefault() {
		return calendarModeDefault;
	}

	public boolean isCalendarModeDisabled() {
		return calendarModeDisabled;
	}
	
	public boolean isCalendarUsesFullButtonCategoryMarkers() {
		return calendarUsesFullButtonCategoryMarkers;
	}

	public boolean isUseGcm() {
		return useGcm;
	}

	public boolean isDatesMenuScreenDisabled() {
		return datesMenuScreenDisabled;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isLogoPositionTop() {
		return logoPositionTop;
	}

	public boolean isShowPastDates() {
		return showPastDates;
	}
	public boolean isStartScreenDisabled() {
		return startScreenDisabled;
	}
	
	public boolean isWeekStartsWithSunday() {
		return weekStartsWithSunday;
	}
	
	/**
	 * Returns true whenever a cached copy exists and parses, even if applyConfig then skips it for
	 * having the same revision or fails inside; a missing or unparsable copy gives false and
	 * leaves the settings unchanged.
	 */
	public boolean loadCached(Context context) {
		String cached = Preferences.getString(context, "appconfig", null);
		if (cached != null) {
			try {
				ContentSource root = PlistReader.parse(cached);
				applyConfig(context, root);
				return true;
			} catch (PlistException e) {
				Logger.logThrowable(e);
			}
		}
		return false;
	}

	/**
	 * Accepts either the whole tree or the inner "config" dictionary, because a missing "config"
	 * key falls back to the root; this is what lets the stored copy be read again.
	 */
	public void applyConfig(Context context, ContentSource root) {
		try {
			boolean somethingChanged = false;
			ContentSource config = ConfigReader.getDictionary(root, "config", null, true);
			if (config == null)
				config = root;
			String rev = ConfigReader.getStringValue(config, "revision", null, true);
			ContentSource android = ConfigReader.getDictionary(config, "android", null, true);
			ContentSource common = ConfigReader.getDictionary(config, "common", null, true);
			// Example: stored "5" and incoming "5" give true and nothing is re-read; an incoming
			// null never counts as the same, even when the stored revision is also null.
			boolean sameRevision = rev != null && rev.equals(revision);

			// Only parse again when no revision was applied yet or it differs
			if ((revision == null || !sameRevision)
					&& android != null && common != null) {
				revision = rev;
				somethingChanged = true;

				// Each apply starts from defaults, so a key dropped from a newer config falls back
				// to its default instead of keeping the previous value.
				resetDefaults(context);

				String s;
				s = ConfigReader.getStringValue(common, "title", null, true);
				if (s == null) {
					Logger.logWarning("appcfg invalid title");
				} else {
					title = s;
				}
				s = ConfigReader.getStringValue(android, "base_start_color", null, true);
				baseStartColor = PlistUtil.parseColor(s, baseStartColor);

				s = ConfigReader.getStringValue(common, "content_screen_background_color", null, true);
				contentScreenBackgroundColor = PlistUtil.parseColor(s, contentScreenBackgroundColor);
				// Derived from the two colours read above, so it must stay after both are parsed.
				headerColor = ColorUtils.mix(baseStartColor, contentScreenBackgroundColor); 

				s = ConfigReader.getStringValue(common, "logo_background_color", null, true);
				logoBackgroundColor = PlistUtil.parseColor(s, logoBackgroundColor);

				s = ConfigReader.getStringValue(android, "logo_image", null, true);
				// Only a non-empty name replaces the default null; the notification,
				// background-image and URL strings below follow the same pattern.
				s = (s != null) ? s.trim() : s;
				if (s != null && s.length() > 0)
					logoImage = s;

				s = ConfigReader.getStringValue(android, "logo_height", null, true);
				// Example traces: "60" gives 60; "120" is above 90, while "abc" or a missing key
				// fail to parse and give 0, and both cases become 45.
				try {
					logoHeight = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					logoHeight = 0;
				}
				if (logoHeight < 1 || logoHeight > 90)
					logoHeight = 45;
				
				s = ConfigReader.getStringValue(common, "logo_position_top", null, true);
				logoPositionTop = PlistUtil.parseBoolean(s, logoPositionTop);

				s = ConfigReader.getStringValue(common, "foreground_color", null, true);
				// With no foreground colour given, use_black_icons picks black;
				// otherwise white is used.
				if (s == null || s.trim().length() == 0) {
					s = ConfigReader.getStringValue(common, "use_black_icons", null, true);
					foregroundColor = (PlistUtil.parseBoolean(s, false)) ? Color.BLACK : Color.WHITE;
				} else {
					foregroundColor = PlistUtil.parseColor(s, foregroundColor);
				}

				// Read from the android dictionary, unlike the calendar and screen flags that
				// follow, which come from common.
				s = ConfigReader.getStringValue(android, "use_gcm", null, true);
				useGcm = PlistUtil.parseBoolean(s, useGcm);

				s = ConfigReader.getStringValue(common, "calendar_mode_disabled", null, true);
				calendarModeDisabled = PlistUtil.parseBoolean(s, calendarModeDisabled);

				s = ConfigReader.getStringValue(common, "calendar_mode_default", null, true);
				calendarModeDefault = PlistUtil.parseBoolean(s, calendarModeDefault);

				s = ConfigReader.getStringValue(common, "calendar_uses_full_button_category_markers", null, true);
				calendarUsesFullButtonCategoryMarkers = PlistUtil.parseBoolean(s, calendarUsesFullButtonCategoryMarkers);

				s = ConfigReader.getStringValue(common, "dates_menu_screen_disabled", null, true);
				datesMenuScreenDisabled = PlistUtil.parseBoolean(s, datesMenuScreenDisabled);

				s = ConfigReader.getStringValue(common, "show_past_dates", null, true);
				showPastDates = PlistUtil.parseBoolean(s, showPastDates);

				s = ConfigReader.getStringValue(common, "notification_sound", null, true);
				s = (s != null) ? s.trim() : s;
				if (s != null && s.length() > 0)
					notificationSound = s;

				s = ConfigReader.getStringValue(android, "notification_icon", null, true);
				s = (s != null) ? s.trim() : s;
				if (s != null && s.length() > 0)
					notificationIcon = s;

				s = ConfigReader.getStringValue(android, "notification_vibration", null, true);
				s = (s != null) ? s.trim() : s;
				if (s != null && s.length() > 0)
					notificationVibration = s;

				s = ConfigReader.getStringValue(common, "start_screen_background_color", null, true);
				startScreenBackgroundColor = PlistUtil.parseColor(s, startScreenBackgroundColor);
				
				s = ConfigReader.getStringValue(common, "start_screen_text_color", null, true);
				startScreenTextColor = PlistUtil.parseColor(s, startScreenTextColor);

				s = ConfigReader.getStringValue(android, "start_screen_background_image", null, true);
				s = (s != null) ? s.trim() : s;
				if (s != null && s.length() > 0)
					startScreenBackgroundImage = s;

				s = ConfigReader.getStringValue(common, "start_screen_disabled", null, true);
				startScreenDisabled = PlistUtil.parseBoolean(s, startScreenDisabled);

				s = ConfigReader.getStringValue(common, "start_screen_has_nine_icons", null, true);
				startScreenHasNineIcons = PlistUtil.parseBoolean(s, startScreenHasNineIcons);
				s = ConfigReader.getStringValue(common, "start_screen_background_image_layout", null, true);
				if (s != null) {
					// An unknown layout name falls back to the scale-to-fill default rather than
					// failing.
					backgroundLayout = BackgroundLayout.fromValue(s);
				}

				s = ConfigReader.getStringValue(common, "start_screen_url", null, true);
				s = (s != null) ? s.trim() : s;
				if (s != null && s.length() > 0)
					startScreenUrl = s;

				s = ConfigReader.getStringValue(common, "date_details_category_label", null, true);
				// Assigned even when null, which matches the default.
				dateDetailsCategoryLabel = s;
				s = ConfigReader.getStringValue(common, "update_message_prefix", null, true);
				if (s != null) {
					updateMessage = s;
				}

				s = ConfigReader.getStringValue(common, "menu_item_text_color", null, true);
				menuItemTextColor = PlistUtil.parseColor(s, menuItemTextColor);

				s = ConfigReader.getStringValue(common, "menu_item_text_scale", null, true);
				if (s != null) {
					s = s.replace("%", "");
				}
				// Example: "150%" is stripped to "150" and becomes 1.5; the fallback of 100 gives
				// 1.0.
				menuItemTextScale = PlistUtil.parseDouble(s, 100) / 100;

				s = ConfigReader.getStringValue(common, "menu_item_text_center_x", null, true);
				if (s != null) {
					s = s.replace("%", "");
				}
				// The fallback of -100 becomes -1.0 below, the same (-1, -1) that resetDefaults
				// uses when no centre is configured.
				int center_x_offset_percent = PlistUtil.parseInt(s, -100);
				s = ConfigReader.getStringValue(common, "menu_item_text_center_y", null, true);
				if (s != null) {
					s = s.replace("%", "");
				}
				int center_y_offset_percent = PlistUtil.parseInt(s, -100);
				// Dividing by 100.0 keeps fractions: "25%" becomes 0.25 instead of 0.
				menuItemTextCenter = new Offset(center_x_offset_percent / 100.0,
						center_y_offset_percent / 100.0);

				s = ConfigReader.getStringValue(common, "week_starts_with_sunday", null, true);
				weekStartsWithSunday = PlistUtil.parseBoolean(s, weekStartsWithSunday);

				// Reached only after every key has been read; a PlistPathException from any lookup
				// above jumps to the catch, leaving the fields read so far set, the rest at
				// defaults, nothing stored and no broadcast sent.
				usingDefaults = false;
				loaded = true;

				// Stores the dictionary actually used, not the outer root, so the cached copy has
				// no "config" wrapper.
				storeConfig(context, config);

			} else if (!usingDefaults && !sameRevision) {
				// The revision is taken too, so a valid config applied later counts as new.
				revision = rev;
				// Reached when the new tree lacks an android or common dictionary while real
				// settings are active: everything returns to defaults, while loaded and the stored
				// cache stay as they were.
				somethingChanged = true;
				resetDefaults(context);
			}

			// Device info and listeners are updated only after an actual apply or reset, and only
			// once every field holds its new value.
			if (somethingChanged) {
				DeviceInfo.update(context, DeviceInfo.build(context, isCalendarModeDefault()));
				BroadcastAction.CONFIG_CHANGED.send(context);
			}
		} catch (PlistPathException e) {
			Logger.logThrowable(e);
		}
	}

	public boolean isStartScreenHasNineIcons() {
		return startScreenHasNineIcons;
	}

	/**
	 * Also forgets the revision, so the next applyConfig re-reads even an unchanged config; the
	 * stored preference is not removed.
	 */
	public void clear(Context context) {
		resetDefaults(context);
		loaded = false;
		revision = null;
	}

	public int getBaseStartColor() {
		return baseStartColor;
	}

	public int getHeaderColor() {
		return headerColor;
	}

	public int getContentScreenBackgroundColor() {
		return contentScreenBackgroundColor;
	}

	public String getDateDetailsCategoryLabel() {
		return dateDetailsCategoryLabel;
	}

	/**
	 * Computed on each call from the base, foreground and content background colours, so it
	 * follows any later apply.
	 */
	public int getSystemBarColor() {
		int base = getBaseStartColor();
		int fgCol = getForegroundColor();
		int bgCol = getContentScreenBackgroundColor();
		return ColorUtils.blend(base, fgCol, bgCol);
	}

	public int getForegroundColor() {
		return foregroundColor;
	}

	public int getLogoBackgroundColor() {
		return logoBackgroundColor;
	}

	public int getLogoHeight() {
		return logoHeight;
	}

	public String getLogoImage() {
		return logoImage;
	}

	public Offset getMenuItemTextCenter() {
		return menuItemTextCenter;
	}

	public int getMenuItemTextColor() {
		return menuItemTextColor;
	}

	public double getMenuItemTextScale() {
		return menuItemTextScale;
	}
	
	public String getNotificationIcon() {
		return notificationIcon;
	}

	public String getNotificationSound() {
		return notificationSound;
	}

	public String getNotificationVibration() {
		return notificationVibration;
	}

	public int getStartScreenBackgroundColor() {
		return startScreenBackgroundColor;
	}
	
	public BackgroundLayout getBackgroundLayout() {
		return backgroundLayout;
	}

	public String getStartScreenBackgroundImage() {
		return startScreenBackgroundImage;
	}

	public int getStartScreenTextColor() {
		return startScreenTextColor;
	}

	public String getStartScreenUrl() {
		return startScreenUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUpdateMessage() {
		return updateMessage;
	}

	/**
	 * An empty name also counts as no logo.
	 */
	public boolean hasLogoImage() {
		return logoImage != null && logoImage.length() > 0;
	}

	public boolean hasStartScreenBackgroundImage() {
		return startScreenBackgroundImage != null;
	}

	public boolean hasStartScreenUrl() {
		return startScreenUrl != null;
	}

	/**
	 * Immutable pair, built only inside AppConfig because the constructor is private.
	 */
	public static final class Offset {

		public final double x;
		public final double y;

		private Offset(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Each constant carries the exact string that selects it in the config.
	 */
	public enum BackgroundLayout {

		SCALE_TO_FILL("scale_stretch_fill"),
		SCALE_ASPECT_FIT("scale_aspect_fit"),
		SCALE_ASPECT_FILL("scale_aspect_fill"),
		CENTER("center"), TOP("top"), BOTTOM("bottom"), LEFT("left"), RIGHT(
				"right"), TOP_LEFT("top_left"),
		TOP_RIGHT("top_right"), BOTTOM_LEFT("bottom_left"),
		BOTTOM_RIGHT("bottom_right");

		/**
		 * Used by resetDefaults and for any unrecognised config value.
		 */
		private static final BackgroundLayout DEFAULT = SCALE_TO_FILL;

		private final String value;

		private BackgroundLayout(String value) {
			this.value = value;
		}

		/**
		 * Compares by exact, case-sensitive string equality, so "Center" yields the default.
		 */
		private static BackgroundLayout fromValue(String str) {
			for (BackgroundLayout bl : BackgroundLayout.values()) {
				if (bl.value.equals(str)) {
					return bl;
				}
			}
			return DEFAULT;
		}
	}
}
