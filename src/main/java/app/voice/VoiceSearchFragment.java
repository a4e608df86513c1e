/*
 * Adds the voice result fragment once, on first creation, under the tag VoiceSearchActivity uses
 * to find it.
 */
package app.voice;

import android.os.Bundle;
import android.view.View;

import app.navigation.BaseFragment;

public class VoiceSearchFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            showDetailWithTag(new VoiceResultFragment(), VoiceSearchActivity.lapVoiceId);
        }
    }
}
