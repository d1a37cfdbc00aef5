// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves:
// a banner of the standard size (320 x 50 dp) that stays blank.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdView(context: Context) : View(context) {
    fun loadAd(request: AdRequest) {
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
            resolveSize((320 * density).toInt(), widthMeasureSpec),
            resolveSize((50 * density).toInt(), heightMeasureSpec)
        )
    }
}
