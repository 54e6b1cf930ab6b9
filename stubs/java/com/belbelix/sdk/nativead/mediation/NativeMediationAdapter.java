// Stands in for the ad SDK's native mediation adapter interface.
package com.belbelix.sdk.nativead.mediation;

import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;

public interface NativeMediationAdapter extends MediationAdapter {
    void renderAdView(NativeAdView adView, VisibilityChecker checker, ImpressionOptions options);

    void clear();

    void onClose();
}
