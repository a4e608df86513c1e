package app.start;

import app.webview.BillingClient;

/**
 * Hosts the settings page.
 */
public class Settings extends BillingClient {
}
