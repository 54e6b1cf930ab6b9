// Stand-in for ExoPlayer r1's error for protected content it can't play (com.google.android.exoplayer.drm.UnsupportedDrmException).
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {
}
