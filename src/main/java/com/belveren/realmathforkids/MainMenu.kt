/*
 * Runs the app's home screen: every menu button goes to one click handler, which starts a practice
 * activity, opens a store link or share sheet, toggles sound, or starts the remove-ads purchase.
 * State lives in the shared MainTTSApplication instance and its preferences, and onCreate reads
 * them first so the sound icon, ad loading and the purchase button match what was saved. Billing
 * results come back through the PremiumListener callbacks, which save the premium flag and show or
 * hide the purchase button. Back navigation goes through the more-apps screen instead of closing
 * the menu.
 */
package com.belveren.realmathforkids

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class MainMenu : AppCompatActivity(), View.OnClickListener, PremiumListener {
    private lateinit var app: MainTTSApplication
    /**
     * Created only in onCreate when the premium flag is true; otherwise it stays null and the ?.
     * calls on it in onClick and onDestroy do nothing.
     */
    private var billingHelper : BillingManager? = null
    private lateinit var addButton: ImageView
    private lateinit var subtractionButton: ImageView
    private lateinit var multiplicationButton: ImageView
    private lateinit var shareButton: ImageView
    private lateinit var rateUsButton: ImageView
    private lateinit var soundButton: ImageView
    private lateinit var removeAdsButton: ImageView
    private lateinit var moreAppsButton: ImageView

    private lateinit var tableAddButton: ImageView
    private lateinit var tableMulButton: ImageView
    private lateinit var tableDivButton: ImageView

    /**
     * Preference key for the premium flag: onCreate reads it with a default of true, and
     * savePremiumState writes it.
     */
    private var premiumKey = "PremiumKey"

    /**
     * The stored count is read before it is raised, so launches 1 to 3 read 0, 1 and 2 and never
     * show the dialog; from launch 4 the count is above 2, and the dialog appears on each online
     * launch while the count is not 99999.
     */
    private fun showRateDialogIfDue() {
        var openCount = app.sharedPreferences.getInt("OPENCOUNT", 0)
        // 99999 stops both the counting and the dialog
        if (app.isOnline() && openCount != 99999 && openCount > 2) {
            val rateUsDialog = RateUsDialog()
            rateUsDialog.showRateDialog(this)
        }
        if (openCount != 99999) {
            openCount++
        }
        // Saved on every call, even when the count stays at 99999; apply writes in the background.
        app.sharedPreferencesEditor.putInt("OPENCOUNT", openCount).apply()
    }

    private fun openMoreApps() {
        val intent = Intent(this, MoreApplicationsDialogue::class.java)
        intent.putExtra("OFFLINE", !app.isOnline())
        startActivityForResult(intent, 555)
    }

    private fun shareApp() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val shareBody = resources.getString(R.string.app_name) + " -> https://play.google.com/store/apps/details?id=com.belveren.realmathforkids"
        val shareSub = resources.getString(R.string.app_name)
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        // The chooser makes the system ask for a target app each time, and its title is empty.
        startActivity(Intent.createChooser(sharingIntent, ""))
    }
    /**
     * Writes through the application's single shared editor; commit writes synchronously, so the
     * flag is stored before the callers change the button's visibility.
     */
    private fun savePremiumState()
    {
        app.sharedPreferencesEditor.putBoolean(premiumKey,app.premiumUnlocked)
        app.sharedPreferencesEditor.commit()
    }
    /**
     * After a purchase the flag becomes false: showAd then loads nothing, later launches skip
     * creating the billing manager, and the purchase button is hidden.
     */
    override fun onPurchaseSuccess(){
        app.premiumUnlocked = false
        savePremiumState()
        removeAdsButton.visibility = View.GONE
    }
    /**
     * A billing error sets the flag back to true and saves it, so later launches load ads and
     * create the billing manager again, and the purchase button is shown.
     */
    override fun onBillingError(){
        app.premiumUnlocked = true
        savePremiumState()
        removeAdsButton.visibility = View.VISIBLE

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the more-apps screen uses request code 555; onBackPressed does not call super, so
        // this result is how back navigation closes the menu.
        if (requestCode == 555 && resultCode == 555) finish()
    }

    override fun onBackPressed() {
        openMoreApps()
    }

    override fun onClick(v: View) {
        val id = v.id
        var intent: Intent
        // Defaults to the tables screen, so the three table buttons only add a MODE extra; the
        // practice and link cases replace it, and cases that return early never start it.
        intent = Intent(baseContext, MainActivityTables::class.java)
        when (id) {
           R.id.iv_addition -> intent = Intent(this, MainActivityAddTHHTU::class.java)

                R.id.iv_multiplication -> intent = Intent(this, MainActivityMulTHHTU::class.java)


            R.id.iv_substraction -> intent = Intent(this, MainActivitySubTHHTU::class.java)


            R.id.iv_moreapps -> {

                intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")
                }
            }

            R.id.iv_sound -> {
                // Saved under TTSSound, the key onCreate reads with a default of true, and the
                // icon is swapped to match before returning without starting an activity.
                app.soundEnabled = !app.soundEnabled
                app.sharedPreferencesEditor.putBoolean("TTSSound", app.soundEnabled)
                app.sharedPreferencesEditor.commit()
                val resourceId = if (app.soundEnabled) R.drawable.sound_on_selector else R.drawable.sound_off_selector
                soundButton.setImageResource(resourceId)
                return
            }
            R.id.iv_share -> {
                shareApp()
                return
            }
            R.id.iv_rateus -> intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://play.google.com/store/apps/details?id=com.belveren.realmathforkids")
            }
            R.id.iv_removeads -> {
                try{
                    // Any exception from starting the purchase is printed and ignored; when
                    // billingHelper is null nothing happens.
                    billingHelper?.startPurchase()
                }catch (exp:Exception){
                    println("Billing Library Purchase:"+exp.message)
                }
                return
            }
            R.id.iv_table_add -> {
                // The three table buttons start the same activity and differ only in the MODE
                // extra: ADD, MUL or DIV.
                intent.putExtra("MODE", "ADD")
                startActivity(intent)
                return
            }
            R.id.iv_table_mul -> {
                intent.putExtra("MODE", "MUL")
                startActivity(intent)
                return
            }
            R.id.iv_table_div -> {
                intent.putExtra("MODE", "DIV")
                startActivity(intent)
                return
            }
            else -> return
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first, because every later step reads preferences or flags through this
        // instance.
        app = applicationContext as MainTTSApplication
        setContentView(R.layout.activity_menu)
        // Sound defaults to on when nothing has been saved; the icon chosen below reads the flag
        // this sets.
        if (app.sharedPreferences.getBoolean("TTSSound", true)) app.enableSound() else app.disableSound()
        addButton = findViewById<ImageView>(R.id.iv_addition)
        subtractionButton = findViewById<ImageView>(R.id.iv_substraction)
        multiplicationButton = findViewById<ImageView>(R.id.iv_multiplication)
        tableAddButton = findViewById<ImageView>(R.id.iv_table_add)
        tableMulButton = findViewById<ImageView>(R.id.iv_table_mul)
        tableDivButton = findViewById<ImageView>(R.id.iv_table_div)
        shareButton = findViewById<ImageView>(R.id.iv_share)
        soundButton = findViewById<ImageView>(R.id.iv_sound)
        rateUsButton = findViewById<ImageView>(R.id.iv_rateus)
        removeAdsButton = findViewById<ImageView>(R.id.iv_removeads)
        moreAppsButton = findViewById<ImageView>(R.id.iv_moreapps)
        addButton.setOnClickListener(this)
        subtractionButton.setOnClickListener(this)
        multiplicationButton.setOnClickListener(this)
        shareButton.setOnClickListener(this)
        soundButton.setOnClickListener(this)
        rateUsButton.setOnClickListener(this)
        removeAdsButton.setOnClickListener(this)
        tableAddButton.setOnClickListener(this)
        tableMulButton.setOnClickListener(this)
        tableDivButton.setOnClickListener(this)
        moreAppsButton.setOnClickListener(this)

        val resourceId = if (app.soundEnabled) R.drawable.sound_on_selector else R.drawable.sound_off_selector
        soundButton.setImageResource(resourceId)
        // Defaults to true, so a fresh install loads ads, creates the billing manager and keeps
        // the purchase button; only a saved false hides the button.
        app.premiumUnlocked = app.sharedPreferences.getBoolean(premiumKey, true)
        if (app.premiumUnlocked) {
            app.showAd()
            try{
                // If the constructor throws, billingHelper stays null and the purchase button does
                // nothing; if startConnection throws, the manager is kept.
                billingHelper = BillingManager(this,this,"com.belveren.realmathforkids.removeads")
                billingHelper?.startConnection()
            }catch (exp:Exception){
                println("Billing Library Init:"+exp.message)
            }
        } else {removeAdsButton.visibility = View.GONE}
        try {
            // Failures in the rate prompt are printed and ignored so they cannot stop onCreate.
            showRateDialogIfDue()
        } catch (exp: Exception) {
            println("Rate Library:" + exp.message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try{
            // Null when the premium flag was false at launch, because the manager is only created
            // in that case.
            billingHelper?.endConnection()
        }catch (exp:Exception){
            println("Billing Library Destroy:"+exp.message)
        }
    }
}
