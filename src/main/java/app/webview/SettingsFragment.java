/*
 * Shows the server settings page in a CommandLauncher, with device data POSTed and logout, service
 * and relaunch URLs handled as commands.
 */
package app.webview;

import android.os.Bundle;
import android.view.View;

import app.navigation.BaseFragment;
import app.support.ServerUrls;

public final class SettingsFragment  extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped when restoring from saved state, as CommandLauncher's own load is.
        if (savedInstanceState != null)
            return;

        CommandLauncher fragment = new CommandLauncher();

        Bundle args = new Bundle();
        args.putString("lap_linkurl", ServerUrls.getUrl(ServerUrls.UrlType.SETTINGS_URL));
        args.putBoolean("lap_include_client", true);
        args.putBoolean("lap_url_override_sys_cmd", true);
        fragment.setArguments(args);

        showDetail(fragment);
    }
}
