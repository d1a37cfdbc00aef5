// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves:
// every load succeeds at once, and the ad is a blank full-screen dialog that the back key closes.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.google.android.gms.ads.AdRequest

abstract class InterstitialAdLoadCallback {
    abstract fun onAdLoaded(ad: InterstitialAd)
}

class InterstitialAd private constructor() {
    fun show(activity: Activity) {
        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).show()
    }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            callback.onAdLoaded(InterstitialAd())
        }
    }
}
