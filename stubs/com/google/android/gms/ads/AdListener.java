// Stand-in for Google Mobile Ads' listener, which can't be had here: the calls an ad answers with.
package com.google.android.gms.ads;

/**
 * The library's class has more callbacks, such as onAdOpened and onAdClosed; only these two exist
 * here.
 */
public abstract class AdListener
{
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}
}
