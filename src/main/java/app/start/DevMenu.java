package app.start;

import app.devmenu.StorageHelper;

/**
 * The developer menu.
 */
public class DevMenu extends StorageHelper {
}
