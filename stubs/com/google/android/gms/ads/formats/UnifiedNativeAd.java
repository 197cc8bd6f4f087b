// Stand-in for Google Mobile Ads' UnifiedNativeAd: an ad that carries a headline.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    private final String headline;

    /**
     * Public here. The real class is abstract.
     */
    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    /** The stand-in holds nothing to release. */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
