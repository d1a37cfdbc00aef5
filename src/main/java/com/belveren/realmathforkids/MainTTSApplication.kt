/*
 * Holds process-wide state for the activities: one APP_SETTINGS preferences file with a single
 * shared editor, the sound and premium flags, and the ad manager. onCreate opens the preferences
 * and initialises the ads SDK before any activity runs, so activities can use sharedPreferences
 * and adManager directly.
 */
package com.belveren.realmathforkids

import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds

class MainTTSApplication : MultiDexApplication() {
    lateinit var sharedPreferences: SharedPreferences
    /**
     * One editor shared by every writer; callers put values and then call commit or apply
     * themselves.
     */
    lateinit var sharedPreferencesEditor: SharedPreferences.Editor
    var adManager: AdManager? = null
        private set
    var counter = 0
    /**
     * While true, showAd loads ads; MainMenu overwrites it from saved preferences at startup.
     */
    var premiumUnlocked : Boolean = true
    var soundEnabled = true
    val A = ""+'a'
    val B = ""+'B'
    val N = ""+'N'
    val r = ""+'r'
    val K = ""+'K'
    val E = ""+'E'
    val s = ""+'s'
    @get:JvmName("getLowerA")
    val a = ""+'a'
    val E1 = ""+'E'
    val g = ""+'g'
    val t = ""+'t'
    val i = ""+'i'
    val L = ""+'L'
    val E2 = ""+'E'
    val L1 = ""+'L'
    val A1 = ""+'A'

    private fun initAds()
    {
        MobileAds.initialize(this)
        // Runs right after SDK initialisation, so adManager is set once onCreate returns.
        initAdManager()
    }
    fun initAdManager()
    {
        adManager = AdManager(this)
    }

    fun disableSound() {
        soundEnabled = false
    }

    fun enableSound() {
        soundEnabled = true
    }

    override fun onCreate() {
        super.onCreate()
        sharedPreferences = getSharedPreferences("APP_SETTINGS", MODE_PRIVATE)
        sharedPreferencesEditor = sharedPreferences.edit()
        initAds()
    }
    /**
     * Checks only the active network: on API 23 and above it counts as online with Wi-Fi, cellular
     * or Ethernet transport, and below that only mobile or Wi-Fi types count. No active network
     * gives false.
     */
    fun isOnline(): Boolean {
        val connectivityManager = baseContext
            .getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        var result = false
        val networkCapabilities: NetworkCapabilities?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (networkCapabilities != null) {
                result = when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) or networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) or networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    else -> false
                }
            }
        } else {
            val network = connectivityManager.activeNetworkInfo
            if (network != null && (network.type == ConnectivityManager.TYPE_MOBILE || network.type ==
                        ConnectivityManager.TYPE_WIFI)
            ) {
                result = true
            }
        }
        return result
    }
    fun showAd(){
        // Loads nothing when the flag is false, and the ?. call skips loading if the manager was
        // never created.
        if(premiumUnlocked)
        {
            adManager?.loadAds()
        }
    }
}
