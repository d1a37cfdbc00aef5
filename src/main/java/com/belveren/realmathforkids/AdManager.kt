package com.belveren.realmathforkids

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Interstitial ads: loadAds() loads one; attach() is called at each screen or round start
 * and shows the loaded ad in that activity every few calls, while ads are on.
 */
class AdManager(private val app: MainTTSApplication) {
    private var interstitialAd: InterstitialAd? = null
    private val callsPerAd = 5

    fun loadAds() {
        InterstitialAd.load(app, app.getString(R.string.interstitial_ad_unit_id), AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
            }
        })
    }

    fun attach(activity: Activity) {
        app.counter++
        val ad = interstitialAd
        if (ad != null && app.premiumUnlocked && app.counter % callsPerAd == 0) {
            interstitialAd = null
            ad.show(activity)
            app.showAd()
        }
    }
}
