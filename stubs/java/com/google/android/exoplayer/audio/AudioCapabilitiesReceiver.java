// Stand-in for ExoPlayer r1's watcher of the audio output (com.google.android.exoplayer.audio.AudioCapabilitiesReceiver): once
// registered, tells its listener when an HDMI plug changes the capabilities (unplugged: 16-bit PCM stereo).
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioCapabilities capabilities = capabilities(intent);
            if (!capabilities.equals(current)) {
                current = capabilities;
                listener.onAudioCapabilitiesChanged(capabilities);
            }
        }
    };
    private AudioCapabilities current;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Starts watching and returns the capabilities now. */
    public AudioCapabilities register() {
        // Registers on every API level; ExoPlayer's receiver listens only from API 21, where this
        // broadcast exists, and otherwise returns the 16-bit PCM stereo default without
        // registering.
        current = capabilities(context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
        return current;
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    private static AudioCapabilities capabilities(Intent plug) {
        if (plug == null || plug.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return new AudioCapabilities(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);
        }
        return new AudioCapabilities(plug.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                plug.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 0));
    }
}
