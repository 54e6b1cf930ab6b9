// Stand-in for MoPub's native-ad list adapter (com.mopub.nativeads.MoPubAdAdapter): wraps the app's adapter, passing its rows,
// items and data-set changes through, and places plain placeholder ads at the positioning's rows once ads are loaded.
package com.mopub.nativeads;

import android.app.Activity;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoPubAdAdapter extends BaseAdapter {

    private final Adapter original;
    private final MoPubNativeAdPositioning.MoPubServerPositioning positioning;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();
    private final List<NativeAd> ads = new ArrayList<>();
    private MoPubNativeAdLoadedListener listener;
    private String adUnitId;

    public MoPubAdAdapter(Activity activity, Adapter originalAdapter,
                          MoPubNativeAdPositioning.MoPubServerPositioning adPositioning) {
        original = originalAdapter;
        positioning = adPositioning;
        original.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                placeAds();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAds(String adUnitId, RequestParameters requestParameters) {
        Log.i("MoPub", "native ads " + adUnitId + " " + requestParameters);
        this.adUnitId = adUnitId;
        ads.clear();
        placeAds();
        notifyDataSetChanged();
    }

    public void destroy() {
        adUnitId = null;
        ads.clear();
        notifyDataSetChanged();
    }

    // An ad goes at each positioning row that has a wrapped row after it.
    private void placeAds() {
        // Ads are made here at once with no request, unlike MoPub, which fetches them from its ad
        // server and reports each as it arrives; this stub never calls onAdRemoved.
        while (adUnitId != null && fits(ads.size())) {
            ads.add(new NativeAd(adUnitId));
            if (listener != null) {
                listener.onAdLoaded(positioning.position(ads.size() - 1));
            }
        }
    }

    private boolean fits(int adIndex) {
        return positioning.position(adIndex) - adIndex < original.getCount();
    }

    private int adsShown() {
        int shown = 0;
        while (shown < ads.size() && fits(shown)) {
            shown++;
        }
        return shown;
    }

    /** The ad at this row, or null when the row is one of the wrapped adapter's. */
    private NativeAd adAt(int position) {
        for (int i = 0; i < adsShown(); i++) {
            if (positioning.position(i) == position) {
                return ads.get(i);
            }
        }
        return null;
    }

    private int originalPosition(int position) {
        int before = 0;
        while (before < adsShown() && positioning.position(before) < position) {
            before++;
        }
        return position - before;
    }

    @Override
    public int getCount() {
        return original.getCount() + adsShown();
    }

    @Override
    public Object getItem(int position) {
        NativeAd ad = adAt(position);
        return ad != null ? ad : original.getItem(originalPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return adAt(position) != null ? -1 : original.getItemId(originalPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return original.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return adAt(position) != null ? original.getViewTypeCount() : original.getItemViewType(originalPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NativeAd ad = adAt(position);
        if (ad == null) {
            return original.getView(originalPosition(position), convertView, parent);
        }
        // Only the first registered renderer is used, and with none registered this throws; MoPub
        // picks, for each ad, a renderer that supports it.
        MoPubAdRenderer renderer = renderers.get(0);
        View view = convertView != null ? convertView : renderer.createAdView(parent.getContext(), parent);
        renderer.renderAdView(view, ad);
        ad.prepare(view);
        return view;
    }
}
