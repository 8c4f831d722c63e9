// Stand-in for Google Mobile Ads' interstitial, which can't be had here. With no ad network every
// request goes unfilled: the listener hears onAdFailedToLoad later on the main looper, and no ad
// is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    AdListener listener;

    public InterstitialAd(Context context) {}

    /**
     * The unit ID is ignored here, whereas the library throws from loadAd when none is set.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded()
    {
        return false;
    }

    public void show() {}
}
