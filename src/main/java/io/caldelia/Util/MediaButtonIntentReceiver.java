package io.caldelia.Util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import io.caldelia.Service.PlayerService;

public class MediaButtonIntentReceiver extends android.support.v4.content.WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        HeadsetNoiseHandler.handleAudioBecomingNoisy(ctx, intent);

        // Aborting an ordered noisy broadcast keeps receivers of lower priority from also acting on
        // the same event; other broadcasts, such as media buttons, are not handled here and go on.
        if (isOrderedBroadcast() && AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) abortBroadcast();
    }

    /**
     * The command is sent both as the intent action and as the "command" extra, so the service can
     * read either one.
     */
    static void sendPlayerCommand(Context ctx, String command) {
        Intent serviceIntent = new Intent(ctx, PlayerService.class);
        serviceIntent.setAction(command);
        serviceIntent.putExtra("command", command);
        startWakefulService(ctx, serviceIntent);
    }

    public static class HeadsetNoiseHandler {
        /**
         * Intents with any other action are ignored, so this is safe to call for every broadcast
         * received.
         */
        public static void handleAudioBecomingNoisy(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                Log.i("HEADSET", "AUDIO NOISY");
                sendPlayerCommand(ctx, "io.caldelia.Service.PlayerService.PAUSE");

                GoogleAnalyticsHelper.sendEvent("Headphone Controls", "Headphone Unplug");
            }
        }
    }
}
