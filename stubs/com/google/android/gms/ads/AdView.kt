// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves:
// a banner of one dark grey, of the size it is given. As the SDK does, it refuses to load
// before its ad size and ad unit id are set.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.View

class AdView(context: Context) : View(context) {
    private var size: AdSize? = null
    var adUnitId: String? = null

    init {
        setBackgroundColor(Color.DKGRAY)
    }

    fun setAdSize(adSize: AdSize) {
        size = adSize
    }

    fun loadAd(request: AdRequest) {
        check(size != null && adUnitId != null) { "The ad size and ad unit ID must be set before loadAd is called." }
    }

    fun pause() {
    }

    fun resume() {
    }

    fun destroy() {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(
            resolveSize(((size?.width ?: 0) * density).toInt(), widthMeasureSpec),
            resolveSize(((size?.height ?: 0) * density).toInt(), heightMeasureSpec)
        )
    }
}
