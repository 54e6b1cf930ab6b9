// Stand-in for AerServ's banner view (com.aerserv.sdk.AerServBanner): offline, show fills it with a plain placeholder and
// reports it loaded and seen.
package com.aerserv.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AerServBanner extends FrameLayout {

    private AerServConfig config;

    public AerServBanner(Context context) {
        super(context);
    }

    public AerServBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AerServBanner configure(AerServConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        removeAllViews();
        addView(placeholder(getContext()), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        config.fire(AerServEvent.AD_LOADED);
        config.fire(AerServEvent.AD_IMPRESSION);
    }

    // No refresh timer to stop or restart: the placeholder never changes.
    public void pause() {
    }

    public void play() {
    }

    public void kill() {
        removeAllViews();
        config = null;
    }

    static TextView placeholder(Context context) {
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setTextColor(Color.BLACK);
        return ad;
    }
}
