// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves:
// a request carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest {
            return AdRequest()
        }
    }
}
