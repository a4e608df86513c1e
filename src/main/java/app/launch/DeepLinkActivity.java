/*
 * Routes a launch intent to a screen and then finishes itself. It tries a notification date
 * reference first, then a link URL extra, and otherwise starts the module's menu class with
 * CLEAR_TOP. Both handled cases build an anonymous Destination and start it through
 * NavigableActivity.createIntent, with the menu class as the start class.
 */
package app.launch;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.agenda.model.ContentCatalog;
import app.base.BaseApplication;
import app.webview.WebLinkScreen;
import app.model.pickup.Pickup;
import app.navigation.BaseFragment;
import app.navigation.DetailActivity;
import app.navigation.Destination;
import app.navigation.NavigableActivity;
import app.ui.lap2.LapDetailFragment;

import java.util.Iterator;

public abstract class DeepLinkActivity extends AppCompatActivity {
    // Handle incoming deep links
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The module's menu class is both the fallback target and the start class handed to both
        // handlers.
        Class startClass = BaseApplication.from(this).getModuleConfig().getMenuClass();


        boolean openedByNotification = handleNotificationIntent(startClass);

        if(!openedByNotification) {
            boolean openedByWebUri = handleLinkIntent(startClass);
            if(!openedByWebUri) {
                Intent intent = new Intent(this, startClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        // finish runs on every path, so this activity never stays in the back stack.
        finish();
    }

    // Handle link intents (open in separate fragment)
    private boolean handleLinkIntent(Class<? extends LaunchActivity> startClass) {
        final String uri = getIntent().getStringExtra("link_url");
        if(uri == null) {
            return false;
        }

        // Web links open WebLinkScreen inside the module's tooltip activity, with the URL under
        // lap_linkurl and a fixed title.
        final Class activityClass = BaseApplication.from(this).getModuleConfig().getTooltipClass();

        Destination destination = new Destination() {
            @Override
            public Class<? extends DetailActivity> getActivityClass() {
                return activityClass;
            }

            @Override
            public Class<? extends BaseFragment> getFragmentClass() {
                return WebLinkScreen.class;
            }

            @Override
            public String getTitle() {
                return "Mehr Informationen";
            }

            @Override
            public void putArguments(Bundle args) {
                args.putString("lap_linkurl", uri);
            }

        };

        startActivity(NavigableActivity.createIntent(this, destination, startClass));

        return true;

    }

    // Handle notification intent (open date detail screen)
    private boolean handleNotificationIntent(Class<? extends LaunchActivity> startClass) {
        String dateUuid = getIntent().getStringExtra("lap_notification_date_ref");
        // A missing reference or the value "0.0" means there is no notification target.
        if (dateUuid == null || dateUuid.equals("0.0")) {
            return false;
        }

        final ContentCatalog dataset = BaseApplication.from(this).getComponent().getDataset();

        // "1.1" is replaced by the uuid of the first date in the dataset. With no dates it stays
        // "1.1" and goes to getDate unchanged.
        if (dateUuid.equals("1.1")) {
            Iterator<Pickup> dates = dataset.getDates().iterator();
            if (dates.hasNext()) {
                dateUuid = dates.next().getUuid();
            }
        }

        Pickup date = dataset.getDate(dateUuid);
        // An unknown uuid returns false, so onCreate falls back to the link path and then to the
        // menu.
        if (date == null) {
            return false;
        }

        // A found date opens LapDetailFragment in the panel activity, keyed by the date's path and
        // titled with its category name.
        final Class activityClass = BaseApplication.from(this).getModuleConfig().getPanelClass();
        final String parentKey = date.getPath();
        final String title = date.getCategory().getName();

        Destination destination = new Destination() {
            @Override
            public Class<? extends DetailActivity> getActivityClass() {
                return activityClass;
            }

            @Override
            public Class<? extends BaseFragment> getFragmentClass() {
                return LapDetailFragment.class;
            }

            @Override
            public String getParentKey() {
                return parentKey;
            }

            @Override
            public String getTitle() {
                return title;
            }

        };

        startActivity(NavigableActivity.createIntent(this, destination, startClass));

        return true;

    }
}
