package app.guard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.agenda.model.AppConfig;
import app.base.BaseApplication;
import app.support.BroadcastAction;
import app.support.Logger;
import app.ui.widget.VisibleItemTracker;

/**
 * Base of every activity of the app. It builds the content through {@link #onCreateContent},
 * follows theme changes, shows "lap_title" as title and offers Up to the "lap_parent" activity,
 * and gives the back key to the visible tracked fragments, highest order first.
 */
public abstract class GuardedActivity extends AppCompatActivity {

    /**
     * Decides whether a back press inside a fragment (a dialog, for one) is taken by a visible
     * tracked item below it.
     */
    public final class BackHandler {
        public boolean shouldIntercept(Fragment fragment) {
            return itemTracker.isVisibleFor(fragment) && itemTracker.dispatchBack(fragment);
        }
    }

    private final VisibleItemTracker itemTracker = new VisibleItemTracker();
    private final BackHandler backHandler = new BackHandler();
    private BroadcastAction.ActionReceiver themeListener;
    private String currentTag;

    public final VisibleItemTracker getItemTracker() {
        return itemTracker;
    }

    public final BackHandler getBackHandler() {
        return backHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeListener = BroadcastAction.CONFIG_CHANGED.registerReceiver(this, new BroadcastAction.ActionReceiver() {
            @Override
            public void onIntent(Intent intent) {
                onThemeChange();
            }
        });
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                trackTag(f.getTag());
            }
        }, true);

        String title = getIntent().getStringExtra("lap_title");
        if (title != null) {
            setTitle(title);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(isHomeEnabled());
            actionBar.setDisplayHomeAsUpEnabled(getParentClass() != null);
        }

        onCreateContent(savedInstanceState);
        refreshViews();
        restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastAction.unregisterReceiver(this, themeListener);
        themeListener = null;
    }

    /**
     * Builds the content of the screen; runs once in onCreate.
     */
    protected void onCreateContent(Bundle savedInstanceState) {
    }

    /**
     * Runs after onCreateContent with the saved state, which is null on a fresh start.
     */
    protected void restoreState(Bundle savedInstanceState) {
    }

    /**
     * Called when the app's theme colours changed.
     */
    protected void onThemeChange() {
        refreshViews();
    }

    /**
     * Applies the configured colours to the action bar and the status bar.
     */
    protected void refreshViews() {
        AppConfig config = BaseApplication.from(this).getComponent().getStore();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(config.getBaseStartColor()));
        }
        getWindow().setStatusBarColor(config.getSystemBarColor());
    }

    /**
     * Marks the action bar while the user works in a search: it takes the header colour.
     */
    public void tintToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            AppConfig config = BaseApplication.from(this).getComponent().getStore();
            actionBar.setBackgroundDrawable(new ColorDrawable(config.getHeaderColor()));
        }
    }

    /**
     * Whether the action bar's home button reacts; by default only with an Up target.
     */
    protected boolean isHomeEnabled() {
        return getParentClass() != null;
    }

    /**
     * Called after the fragment in front changed, with the tag of the one before.
     */
    protected void onTagChanged(String lastTag) {
    }

    private void trackTag(String tag) {
        if (tag == null || tag.equals(currentTag)) {
            return;
        }
        final String lastTag = currentTag;
        currentTag = tag;
        // Posted: the fragment managers are still executing the transaction that resumed it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    onTagChanged(lastTag);
                }
            }
        });
    }

    /**
     * The activity class that Up returns to, as written into "lap_parent"; null without one.
     */
    protected Class<?> getParentClass() {
        return (Class<?>) getIntent().getSerializableExtra("lap_parent");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> parentClass = getParentClass();
        if (item.getItemId() == android.R.id.home && parentClass != null) {
            Intent intent = new Intent(this, parentClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(this, intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (itemTracker.hasVisibleItem() && itemTracker.dispatchBack(null)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Opens the link in another app, the browser for a web address.
     */
    public void openExternalLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.logThrowable(e);
        }
    }
}
