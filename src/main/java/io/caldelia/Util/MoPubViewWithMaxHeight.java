/*
 * An ad view that caps its measured height. onMeasure clamps the offered size to maxHeight, unless
 * maxHeight equals noMaxHeight, and passes an AT_MOST spec on to the superclass.
 */
package io.caldelia.Util;

import android.content.Context;
import android.util.AttributeSet;

public class MoPubViewWithMaxHeight extends com.mopub.mobileads.MoPubView {

    /**
     * This starts at noMaxHeight, so no cap applies until setMaxHeight is called.
     */
    private int maxHeight = noMaxHeight;

    public MoPubViewWithMaxHeight(Context context) {
        super(context);
    }

    public MoPubViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (maxHeight != noMaxHeight && height > maxHeight) {
                height = maxHeight;
            }
            // For example, an offered 320 with maxHeight 90 is passed on as AT_MOST 90.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            this.getLayoutParams().height = height;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The call sits in finally so that measurement still reaches the superclass when the
            // write to the layout params above throws.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public static int noMaxHeight = -1;
}
