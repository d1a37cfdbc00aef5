package com.belveren.realmathforkids

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private fun Board.soundPicture() = picture(R.id.iv_sound)

    @Test
    fun soundButtonFlipsSoundAndTheChoiceIsKeptForTheNextStart() {
        val menu = Board(startMenu())
        assertTrue(app.soundEnabled)
        assertEquals(R.drawable.sound_on_selector, menu.soundPicture())
        menu.game.tap(R.id.iv_sound)
        assertFalse(app.soundEnabled)
        assertEquals(R.drawable.sound_off_selector, menu.soundPicture())
        app.enableSound()
        val next = Board(startMenu())
        assertFalse(app.soundEnabled)
        assertEquals(R.drawable.sound_off_selector, next.soundPicture())
        next.game.tap(R.id.iv_sound)
        assertTrue(app.sharedPreferences.getBoolean("TTSSound", false))
        assertEquals(R.drawable.sound_on_selector, next.soundPicture())
    }

    @Test
    fun shareOpensAChooserWithTheAppsNameAndStoreLink() {
        val menu = startMenu()
        menu.tap(R.id.iv_share)
        val chooser = shadowOf(menu).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Real Math for Kids", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(
            "Real Math for Kids -> https://play.google.com/store/apps/details?id=com.belveren.realmathforkids",
            share.getStringExtra(Intent.EXTRA_TEXT)
        )
    }

    @Test
    fun rateUsAndMoreAppsButtonsOpenTheirStorePages() {
        val menu = startMenu()
        for ((button, page) in listOf(
            R.id.iv_rateus to "https://play.google.com/store/apps/details?id=com.belveren.realmathforkids",
            R.id.iv_moreapps to "https://play.google.com/store/apps/dev?id=1234567890123456789"
        )) {
            menu.tap(button)
            val store = shadowOf(menu).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals(page, store.dataString)
        }
    }

    @Test
    fun tablesShowTheChosenTableOfEachMode() {
        val tableButtons = listOf(R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5, R.id.iv_6, R.id.iv_7,
            R.id.iv_8, R.id.iv_9, R.id.iv_10, R.id.iv_11, R.id.iv_12)
        for ((button, mode) in listOf(R.id.iv_table_add to "add", R.id.iv_table_mul to "mul", R.id.iv_table_div to "div")) {
            val tables = Board(startMenu().tapToOpen(button))
            val table = { n: Int -> tables.game.resources.getIdentifier("tbl_${mode}_$n", "drawable", tables.game.packageName) }
            assertEquals(table(1), tables.picture(R.id.iv_table))
            tableButtons.forEachIndexed { i, id ->
                tables.game.tap(id)
                assertEquals(table(i + 1), tables.picture(R.id.iv_table))
            }
        }
    }

    private fun swipe(view: View, fromX: Float, toX: Float) {
        val time = SystemClock.uptimeMillis()
        for ((action, step) in listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 1, MotionEvent.ACTION_UP to 2)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, action, fromX + (toX - fromX) * step / 2, 100f, 0))
        }
    }

    @Test
    fun helpFromEachGameSwipesThroughItsSixPicturesAndWrapsRound() {
        for ((game, level) in listOf(R.id.iv_substraction to "", R.id.iv_multiplication to "_mul")) {
            val help = Board(startGame(game).tapToOpen(R.id.iv_thousand))
            val step = { n: Int -> help.game.resources.getIdentifier("step_$n$level", "drawable", help.game.packageName) }
            val picture = help.view(R.id.iv_help)
            assertEquals(step(1), help.picture(R.id.iv_help))
            for (n in listOf(2, 3, 4, 5, 6, 1)) {
                swipe(picture, 250f, 50f)
                assertEquals(step(n), help.picture(R.id.iv_help))
            }
            swipe(picture, 50f, 250f)
            assertEquals(step(6), help.picture(R.id.iv_help))
        }
    }
}
