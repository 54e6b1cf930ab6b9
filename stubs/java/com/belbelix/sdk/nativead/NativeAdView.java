// Stands in for the ad SDK's native ad view: shows title, text and image in the views bound to it, and the media over its media container.
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelix.sdk.nativeassets.model.NativeAdData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NativeAdView extends FrameLayout {
    private TextView titleView;
    private TextView textView;
    private ImageView imageView;
    private ViewGroup mediaContainer;
    private View mediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The views inside this one that show the ad; any may be null. */
    public void bindViews(TextView titleView, TextView textView, ImageView imageView, ViewGroup mediaContainer) {
        this.titleView = titleView;
        this.textView = textView;
        this.imageView = imageView;
        this.mediaContainer = mediaContainer;
    }

    public ViewGroup getMediaContainerView() {
        return mediaContainer;
    }

    /** The bound title, text and image views. */
    public Collection<View> getClickableViews() {
        List<View> views = new ArrayList<>();
        for (View view : new View[]{titleView, textView, imageView}) {
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * @param image     shown instead of the data's image when given
     * @param mediaView added to this view and laid over the media container; null for none
     */
    public void renderAdData(NativeAdData.AdData data, Drawable image, View mediaView) {
        if (titleView != null) {
            titleView.setText(data.title);
        }
        if (textView != null) {
            textView.setText(data.text);
        }
        if (imageView != null) {
            imageView.setImageDrawable(image != null ? image : data.image != null ? data.image.drawable : null);
        }
        this.mediaView = mediaView;
        if (mediaView != null) {
            addView(mediaView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mediaView != null && mediaView.getParent() == this && mediaContainer != null) {
            Rect rect = new Rect(0, 0, mediaContainer.getWidth(), mediaContainer.getHeight());
            offsetDescendantRectToMyCoords(mediaContainer, rect);
            mediaView.measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
            mediaView.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }
}
