/*
 * Shows a non-cancelable rating dialog with five tappable stars and two buttons. Tapping a star
 * fills it and every star before it and stores that count in a variable shared by all the click
 * handlers. Exit needs a count, writes 99999 under OPENCOUNT in the application's shared
 * preferences, and opens the app's store page for three or more stars; Cancel closes the dialog
 * and writes 0 to OPENCOUNT instead.
 */
package com.belveren.realmathforkids

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

class RateUsDialog {
    fun showRateDialog(ctx: Context) {
        // Starts at 0 so Exit can tell that no star has been picked yet; each star handler
        // overwrites it, so only the last tap counts.
        var numberofStars = 0
        val dialog = Dialog(ctx, R.style.FullScreenDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.rate_us_dlg)
        // Both sides come from the screen width, giving a square window; on a 1080-pixel-wide
        // screen the dialog is 972 by 972 pixels.
        dialog.window?.setLayout(
            (ctx.resources.displayMetrics.widthPixels * 0.9).toInt(),
            (ctx.resources.displayMetrics.widthPixels * 0.9).toInt()
        )
        val ivStar1 = dialog.findViewById<ImageView>(R.id.ivStar1)
        val ivStar2 = dialog.findViewById<ImageView>(R.id.ivStar2)
        val ivStar3 = dialog.findViewById<ImageView>(R.id.ivStar3)
        val ivStar4 = dialog.findViewById<ImageView>(R.id.ivStar4)
        val ivStar5 = dialog.findViewById<ImageView>(R.id.ivStar5)
        // Each handler repaints all five stars, so tapping a lower star after a higher one clears
        // those above it; tapping star 2 after star 4 leaves stars 1 and 2 filled and
        // numberofStars at 2.
        ivStar1.setOnClickListener {
            ivStar1.setImageResource(R.drawable.star_filled)
            ivStar2.setImageResource(R.drawable.star_notfilled)
            ivStar3.setImageResource(R.drawable.star_notfilled)
            ivStar4.setImageResource(R.drawable.star_notfilled)
            ivStar5.setImageResource(R.drawable.star_notfilled)
            numberofStars = 1
        }
        ivStar2.setOnClickListener {
            ivStar1.setImageResource(R.drawable.star_filled)
            ivStar2.setImageResource(R.drawable.star_filled)
            ivStar3.setImageResource(R.drawable.star_notfilled)
            ivStar4.setImageResource(R.drawable.star_notfilled)
            ivStar5.setImageResource(R.drawable.star_notfilled)
            numberofStars = 2
        }
        ivStar3.setOnClickListener {
            ivStar1.setImageResource(R.drawable.star_filled)
            ivStar2.setImageResource(R.drawable.star_filled)
            ivStar3.setImageResource(R.drawable.star_filled)
            ivStar4.setImageResource(R.drawable.star_notfilled)
            ivStar5.setImageResource(R.drawable.star_notfilled)
            numberofStars = 3
        }
        ivStar4.setOnClickListener {
            ivStar1.setImageResource(R.drawable.star_filled)
            ivStar2.setImageResource(R.drawable.star_filled)
            ivStar3.setImageResource(R.drawable.star_filled)
            ivStar4.setImageResource(R.drawable.star_filled)
            ivStar5.setImageResource(R.drawable.star_notfilled)
            numberofStars = 4
        }
        ivStar5.setOnClickListener {
            ivStar1.setImageResource(R.drawable.star_filled)
            ivStar2.setImageResource(R.drawable.star_filled)
            ivStar3.setImageResource(R.drawable.star_filled)
            ivStar4.setImageResource(R.drawable.star_filled)
            ivStar5.setImageResource(R.drawable.star_filled)
            numberofStars = 5
        }
        val btnExit = dialog.findViewById<Button>(R.id.btnExit)
        btnExit.setOnClickListener {
            // With 1 or 2 stars the dialog still closes and the preference is still written, but
            // no store page opens; only 3, 4 or 5 stars do.
            if (numberofStars > 0) {
                dialog.dismiss()
                // The cast needs the application object to be a MainTTSApplication, which is what
                // holds the preferences editor used here.
                val application = ctx.applicationContext as MainTTSApplication
                application.sharedPreferencesEditor.putInt("OPENCOUNT", 99999).apply()
                if (numberofStars >= 3) {
                    val i = Intent(Intent.ACTION_VIEW)
                    // The link is built from the running package name, so it matches whatever id
                    // the app is installed under.
                    i.data = Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.packageName)
                    ctx.startActivity(i)
                }
            } else {
                Toast.makeText(ctx, "Please select stars to rate!", Toast.LENGTH_SHORT).show()
            }
        }
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        btnCancel.setOnClickListener {
            dialog.dismiss()
            val application = ctx.applicationContext as MainTTSApplication
            application.sharedPreferencesEditor.putInt("OPENCOUNT", 0).apply()
        }
        dialog.show()
    }
}
