package com.belveren.realmathforkids

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.GridView
import android.widget.ImageView
import moreapps.MoreAppsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MoreAppsTest {
    private val menu = startMenu()
    private lateinit var request: Intent

    @After
    fun noProxy() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    private fun useProxy(port: Int) {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "$port")
    }

    /** The menu's back key opens more apps; waits for its list to load. */
    private fun openMoreApps(): Activity {
        menu.onBackPressed()
        request = shadowOf(menu).nextStartedActivityForResult.intent
        val moreApps = open(request)
        waitFor { grid(moreApps).count > 0 }
        return moreApps
    }

    private fun grid(moreApps: Activity) = moreApps.findViewById<GridView>(R.id.MoreAppsGV)

    private fun titles(moreApps: Activity) = grid(moreApps).adapter.let { adapter ->
        (0 until adapter.count).map { (adapter.getItem(it) as MoreApplicationImgItm).title }
    }

    private fun tapApp(moreApps: Activity, position: Int) {
        grid(moreApps).performItemClick(grid(moreApps).getChildAt(position), position, 0)
    }

    @Test
    fun offlineListsTheBundledAppsAndTappingOneSaysNoInternet() {
        setOnline(false)
        val moreApps = openMoreApps()
        assertEquals(listOf("Real Math for Kids", "All our apps"), titles(moreApps))
        assertTrue(grid(moreApps).getChildAt(0).findViewById<ImageView>(R.id.iv_app_icon).drawable is BitmapDrawable)
        tapApp(moreApps, 0)
        assertEquals("No Internet!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun onlineListsWhatTheServerReturnsAndTappingOneOpensItsStorePage() {
        val server = MoreAppsServer.start(File("stubs/moreapps/www"))
        try {
            useProxy(server.address.port)
            val moreApps = openMoreApps()
            assertEquals(listOf("Times Tables Quiz", "Learn the Clock", "ABC Tracing"), titles(moreApps))
            waitFor { (grid(moreApps).getChildAt(1).findViewById<ImageView>(R.id.iv_app_icon).drawable as BitmapDrawable?)?.bitmap != null }
            tapApp(moreApps, 1)
            val store = shadowOf(moreApps).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("https://play.google.com/store/apps/details?id=com.belveren.learnclock", store.dataString)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun unreachableServerLeavesTheGridEmpty() {
        useProxy(ServerSocket(0).use { it.localPort })
        menu.onBackPressed()
        val moreApps = open(shadowOf(menu).nextStartedActivityForResult.intent)
        repeat(20) {
            Thread.sleep(25)
            idle()
        }
        assertEquals(0, grid(moreApps).count)
        assertFalse(moreApps.isFinishing)
    }

    @Test
    fun exitClosesTheAppAndCancelReturnsToTheMenu() {
        setOnline(false)
        for ((button, result) in listOf(R.id.btnCancel to 556, R.id.btnExit to 555)) {
            val moreApps = openMoreApps()
            moreApps.tap(button)
            assertTrue(moreApps.isFinishing)
            assertEquals(result, shadowOf(moreApps).resultCode)
            shadowOf(menu).receiveResult(request, result, Intent())
            assertEquals(result == 555, menu.isFinishing)
        }
    }
}
