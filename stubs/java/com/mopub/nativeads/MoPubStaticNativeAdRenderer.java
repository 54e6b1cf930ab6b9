// Stand-in for MoPub's static native-ad renderer (com.mopub.nativeads.MoPubStaticNativeAdRenderer): the ViewBinder's layout,
// the ad's title, text and call to action in its views, a plain icon.
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, NativeAd ad) {
        setText(view, viewBinder.titleId, ad.getTitle());
        setText(view, viewBinder.textId, ad.getText());
        setText(view, viewBinder.callToActionId, ad.getCallToAction());
        // A gray fill stands in for the icon; MoPub loads the ad's icon image into this view.
        View icon = view.findViewById(viewBinder.iconImageId);
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageDrawable(new ColorDrawable(Color.LTGRAY));
        }
    }

    private static void setText(View view, int id, String text) {
        View target = view.findViewById(id);
        if (target instanceof TextView) {
            ((TextView) target).setText(text);
        }
    }
}
