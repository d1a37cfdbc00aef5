package com.belveren.realmathforkids

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * Banner ad of a game screen, placed in its ll_ads; paused, resumed and destroyed with the screen.
 */
class AdBanner(activity: Activity, adaptive: Boolean) {
    val view = AdView(activity)

    init {
        val width = activity.resources.displayMetrics.run { widthPixels / density }.toInt()
        view.setAdSize(if (adaptive) AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width) else AdSize.BANNER)
        view.adUnitId = activity.getString(R.string.banner_ad_unit_id)
        view.loadAd(AdRequest.Builder().build())
    }

    fun pause() {
        view.pause()
    }

    fun resume() {
        view.resume()
    }

    fun destroy() {
        view.destroy()
    }
}
