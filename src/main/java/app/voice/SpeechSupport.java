/*
 * Reports speech input as usable only when the device has a microphone and at least one installed
 * activity answers the standard speech recognition intent; VoiceSearchActivity uses it to decide
 * whether to offer or start recognition.
 */
package app.voice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import java.util.List;

public class SpeechSupport {

    public static boolean isSpeechAvailable(Context context) {

        PackageManager pm = context.getPackageManager();
        if(!pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            return false;
        }
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent
                .ACTION_RECOGNIZE_SPEECH), 0);
        return activities.size() != 0;
    }
}
