package app.start;

import app.webview.BillingFlow;

/**
 * Hosts web pages, titled as the page reports.
 */
public class Web extends BillingFlow {
}
