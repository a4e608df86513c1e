package app.start;

import app.launch.DeepLinkActivity;

/**
 * The target of notifications and web links; hands them on and finishes.
 */
public class DeepLink extends DeepLinkActivity {
}
