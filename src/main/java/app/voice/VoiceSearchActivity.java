/*
 * Runs a voice search. A query arrives either as a search action intent carrying the text or from
 * the speech recognizer started here; it is parsed against the current catalog, and the resulting
 * filter is shown in the result fragment. resultHandled keeps the intent from being handled twice:
 * onResume acts only while it is false, and handleIntent sets it. It also survives state saving,
 * so a restored screen does not restart recognition.
 */
package app.voice;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.resources2.Drawables;
import app.resources2.Strings;
import app.base.BaseApplication;
import app.config.ConfigManager;
import app.agenda.model.ContentCatalog;
import app.model.filter.PickupFilter;
import app.support.Logger;
import app.navigation.BaseFragment;
import app.navigation.DetailActivity;
import app.ui.widget.ViewUtils;

import java.util.ArrayList;
import java.util.Locale;

public class VoiceSearchActivity extends DetailActivity {

    public static final String lapVoiceId = "lap_voice_aspect";

    private static final int voiceMenuItemId = ViewUtils.newViewId("menu item voice");

    private boolean resultHandled;

    /**
     * Returns null unless the current root is a VoiceSearchFragment with a child tagged
     * lapVoiceId, so results arriving before that child exists are not shown.
     */
    private VoiceResultFragment getResultFragment() {
        Fragment rootFrag = getCurrentFragment();
        if(rootFrag instanceof VoiceSearchFragment) {
            Fragment frag = rootFrag.getChildFragmentManager().findFragmentByTag(lapVoiceId);
            if(frag instanceof VoiceResultFragment) {
                return (VoiceResultFragment) frag;
            }
        }
        return null;
    }

    /**
     * Returns false on null input or when no config or dataset is available, which processQuery
     * turns into an error message; a missing result fragment still counts as success.
     */
    private boolean runVoiceQuery(String input) {

        Logger.logWarning("voice query: " + input);
        if(input == null) return false;

        ConfigManager config = BaseApplication.from(this).getComponent();
        if(config == null) {
            Logger.logWarning("no data source manager");
            return false;
        }
        ContentCatalog dataSource = config.getDataset();
        if(dataSource == null) {
            Logger.logWarning("no data source");
            return false;
        }

        // A new builder per query, so it reads the catalog as it is now.
        QueryBuilder builder = new QueryBuilder(dataSource);
        SearchQuery query = builder.parse(input);
        PickupFilter filter = new PickupFilter(query);

        VoiceResultFragment frag = getResultFragment();
        if(frag != null) frag.showResult(filter);

        return true;
    }

    private boolean isLaunchedByGs() {
        Bundle extra = getIntent().getExtras();
        if (extra == null) return false;
        return extra.getBoolean("LAUNCHED_BY_GS_TAG", false);
    }

    /**
     * A search action is run on every call; without one, recognition starts only if not yet
     * handled, and when speech is unavailable the activity closes.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if(intent != null && "com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
            processQuery(intent.getStringExtra("query"));
        }
        else if(SpeechSupport.isSpeechAvailable(this)) {
            if(!resultHandled) {
                startSpeechRecognition();
            }
        }
        else {
            finish();
        }
        resultHandled = true;
    }

    private void showStatus(int status) {
        VoiceResultFragment frag = getResultFragment();
        if(frag != null) frag.showError(getResources().getString(status));
    }

    private void startSpeechRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // the recognizer expects the language as a string tag
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.GERMAN.toString());
        // Request code 0 is the one onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    private void processQuery(String input) {
        if(!runVoiceQuery(input)) {
            showStatus(Strings.voice_query_failed);
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {

        super.onCreateContent(savedInstanceState);

        setTitle(Strings.voice_search_title);
        if (savedInstanceState != null) {
            resultHandled = savedInstanceState.getBoolean("processed", false);
        }
    }

    @Override
    protected Class<? extends BaseFragment> getFragmentClassFromIntent()
    {
        return VoiceSearchFragment.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled or failed recognition leaves the waiting status in
        // place. Only the first alternative is used.
        if (requestCode == 0 && resultCode == RESULT_OK)
        {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            processQuery(matches.get(0));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (SpeechSupport.isSpeechAvailable(this)) {
            // Only offered when speech input is available; selecting it starts recognition again
            // regardless of resultHandled.
            MenuItem item = menu.add(0, voiceMenuItemId, 100001, Strings.voice_menu_item);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(Drawables.voice_menu_icon);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent, so the new intent takes the old one's place.
        setIntent(intent);
        // A new launch carrying this flag clears the handled state so handleIntent can start
        // recognition again; other new intents only run a search action.
        if (isLaunchedByGs()) {
            resultHandled = false;
        }
        handleIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == voiceMenuItemId) {
            startSpeechRecognition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!resultHandled) {
            // The waiting text stays visible until a result or error replaces it.
            showStatus(Strings.voice_status_waiting);
            handleIntent();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Restored in onCreateContent.
        outState.putBoolean("processed", resultHandled);
    }
}
