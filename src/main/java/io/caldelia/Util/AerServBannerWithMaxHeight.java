/*
 * A banner view that can cap its own measured height. onMeasure clamps the offered height to the
 * value passed to setMaxHeight and hands the result to the superclass as an AT_MOST limit. No cap
 * applies while maxHeight equals noMaxHeight.
 */
package io.caldelia.Util;

import android.content.Context;
import android.util.AttributeSet;

public class AerServBannerWithMaxHeight extends com.aerserv.sdk.AerServBanner {

    private int maxHeight = noMaxHeight;

    public AerServBannerWithMaxHeight(Context context) {
        super(context);
    }

    public AerServBannerWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // For example, an offered height of 400 with maxHeight 250 becomes 250, and with no
            // cap the 400 is kept.
            if (maxHeight != noMaxHeight && height > maxHeight) {
                height = maxHeight;
            }
            // The mode is rewritten to AT_MOST, so even an EXACTLY spec reaches the superclass
            // only as an upper bound.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            this.getLayoutParams().height = height;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs even when the clamp throws, for example when there are no layout params yet, so
            // the view is always measured.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public static int noMaxHeight = -1;
}
