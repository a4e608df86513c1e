package app.support;

import android.content.Context;

import app.base.BaseApplication;

/**
 * Names this client towards the server and in diagnostics.
 */
public final class ClientInfo {

    private ClientInfo() {
    }

    /**
     * "Android <slug> <version> (<code>)", e.g. "Android meine-app 2.1 (210)".
     */
    public static String getClient(Context context) {
        BaseApplication application = BaseApplication.from(context);
        return "Android " + application.getAppLabelSlug() + " " + application.getVersionName()
                + " (" + application.getVersionCode() + ")";
    }

}
