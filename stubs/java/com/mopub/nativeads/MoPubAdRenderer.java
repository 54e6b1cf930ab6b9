// Stand-in for MoPub's native-ad renderer interface (com.mopub.nativeads.MoPubAdRenderer).
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MoPubAdRenderer {
    View createAdView(Context context, ViewGroup parent);

    void renderAdView(View view, NativeAd ad);
}
