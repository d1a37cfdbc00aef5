// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves:
// a banner that stays blank.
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
}
