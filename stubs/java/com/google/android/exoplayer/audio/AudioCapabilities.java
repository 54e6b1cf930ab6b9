// Stand-in for ExoPlayer r1's audio output capabilities (com.google.android.exoplayer.audio.AudioCapabilities): the encodings
// and channel count the output supports.
package com.google.android.exoplayer.audio;

import java.util.Arrays;

/**
 * Lacks ExoPlayer's supportsEncoding and getMaxChannelCount, so callers here can only compare
 * capabilities for change.
 */
public final class AudioCapabilities {

    private final int[] supportedEncodings;
    private final int maxChannelCount;

    AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
        this.supportedEncodings = supportedEncodings == null ? new int[0] : supportedEncodings.clone();
        Arrays.sort(this.supportedEncodings);
        this.maxChannelCount = maxChannelCount;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AudioCapabilities
                && Arrays.equals(supportedEncodings, ((AudioCapabilities) other).supportedEncodings)
                && maxChannelCount == ((AudioCapabilities) other).maxChannelCount;
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(supportedEncodings) + maxChannelCount;
    }
}
