package com.belveren.realmathforkids

import android.app.Activity
import android.app.AlertDialog
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

interface ExitDialogListener {
    /** The dialog closed and the game goes on. */
    fun onDialogDismissed()

    fun onDialogShown()

    fun onDialogCancelled()

    /** The player chose to leave the game. */
    fun onExitConfirmed()
}

typealias DialogCallback = ExitDialogListener

/**
 * Dialog shown by the back key in the games: continue closes it, exit tells the listener to finish.
 * While ads are on, the games call loadAd() and the dialog shows that ad.
 */
class ExitDialog(private val activity: Activity, private val listener: ExitDialogListener) {
    private var adView: AdView? = null

    fun loadAd() {
        val ad = AdView(activity)
        adView = ad
        ad.setAdSize(AdSize.MEDIUM_RECTANGLE)
        ad.adUnitId = activity.getString(R.string.banner_ad_unit_id)
        ad.loadAd(AdRequest.Builder().build())
    }

    fun show(title: String, message: String, continueText: String, exitText: String, neutralText: String, tag: String) {
        val dialog = AlertDialog.Builder(activity)
        dialog.setTitle(title)
        dialog.setMessage(message)
        dialog.setView(adView)
        dialog.setPositiveButton(continueText) { _, _ -> listener.onDialogDismissed() }
        dialog.setNegativeButton(exitText) { _, _ -> listener.onExitConfirmed() }
        dialog.setCancelable(false)
        dialog.create().show()
        listener.onDialogShown()
    }
}
