package app.start;

import app.ui.diagnostics.SettingsStore;

/**
 * Hosts the service status page.
 */
public class Status extends SettingsStore {
}
