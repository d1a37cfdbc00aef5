package com.belveren.realmathforkids

import android.app.Dialog
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RateUsTest {
    private val stars = listOf(R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4, R.id.ivStar5)

    /** Starts the app; the rate-us dialog if that start shows it. */
    private fun start(): Pair<MainMenu, Dialog?> {
        val shown = ShadowDialog.getShownDialogs().size
        val menu = startMenu()
        return menu to ShadowDialog.getShownDialogs().drop(shown).firstOrNull { it.findViewById<View>(R.id.ivStar1) != null }
    }

    private fun openCount() = app.sharedPreferences.getInt("OPENCOUNT", 0)

    private fun Dialog.tap(id: Int) {
        findViewById<View>(id).performClick()
    }

    @Test
    fun dialogShowsFromTheFourthStartWhileOnline() {
        repeat(3) { assertNull(start().second) }
        assertEquals(3, openCount())
        setOnline(false)
        assertNull(start().second)
        setOnline(true)
        assertTrue(start().second!!.isShowing)
        assertEquals(5, openCount())
    }

    @Test
    fun eachAnswerToTheDialog() {
        // no star: a toast, and the dialog stays
        app.sharedPreferencesEditor.putInt("OPENCOUNT", 3).commit()
        val (_, dialog) = start()
        dialog!!.tap(R.id.btnExit)
        assertEquals("Please select stars to rate!", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // 1 or 2 stars: closes, no store page, never asks again; 3 or more: the store page as well
        for (rating in listOf(2, 3, 5)) {
            app.sharedPreferencesEditor.putInt("OPENCOUNT", 3).commit()
            val (menu, rateUs) = start()
            rateUs!!.tap(stars[rating - 1])
            rateUs.tap(R.id.btnExit)
            assertFalse(rateUs.isShowing)
            assertEquals(99999, openCount())
            val store = shadowOf(menu).nextStartedActivity
            if (rating < 3) assertNull(store) else {
                assertEquals(Intent.ACTION_VIEW, store.action)
                assertEquals("https://play.google.com/store/apps/details?id=com.belveren.realmathforkids", store.dataString)
            }
            assertNull(start().second)
            assertEquals(99999, openCount())
        }
        // later: counting starts again
        app.sharedPreferencesEditor.putInt("OPENCOUNT", 3).commit()
        val (_, later) = start()
        later!!.tap(R.id.btnCancel)
        assertFalse(later.isShowing)
        assertEquals(0, openCount())
    }
}
