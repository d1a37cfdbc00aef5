package com.belveren.realmathforkids

import android.app.AlertDialog
import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class GameSessionTest {
    private val games = listOf(R.id.iv_addition, R.id.iv_substraction, R.id.iv_multiplication)

    private fun exitDialog(game: android.app.Activity): AlertDialog {
        game.onBackPressed()
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun interstitials() = ShadowDialog.getShownDialogs().count { it !is AlertDialog }

    @Test
    fun backKeyOpensExitDialogToContinueOrLeave() {
        for (button in games) {
            val game = startGame(button)
            val board = Board(game)
            val problem = listOf(R.id.iv_r1_no1, R.id.iv_r2_no1).map { board.picture(it) }
            val dialog = exitDialog(game)
            assertTrue(dialog.isShowing)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertFalse(dialog.isShowing)
            assertFalse(game.isFinishing)
            assertEquals(problem, listOf(R.id.iv_r1_no1, R.id.iv_r2_no1).map { board.picture(it) })
            exitDialog(game).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            idle()
            assertTrue(game.isFinishing)
        }
    }

    @Test
    fun adsShowWhileOnAndNoneOnceRemoved() {
        for (adsOn in listOf(true, false)) {
            app.sharedPreferencesEditor.putBoolean("PremiumKey", adsOn).commit()
            for (button in games) {
                val game = startGame(button)
                assertEquals(adsOn, game.findViewById<ViewGroup>(R.id.ll_ads).holds(AdView::class.java))
                val shown = interstitials()
                repeat(5) { game.tap(R.id.iv_newgame) }
                assertEquals(if (adsOn) shown + 1 else shown, interstitials())
                assertEquals(adsOn, exitDialog(game).window!!.decorView.holds(AdView::class.java))
            }
        }
    }

    @Test
    fun soundsStartOnlyWhileSoundIsOn() {
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        for (soundOn in listOf(true, false)) {
            val menu = startMenu()
            if (!soundOn) menu.tap(R.id.iv_sound)
            val board = Board(menu.tapToOpen(R.id.iv_addition))
            idle(100)
            val sum = board.digit(R.id.iv_r1_no1) + board.digit(R.id.iv_r2_no1)
            board.enterNumber(if (sum > 9) listOf(R.id.iv_ans1, R.id.iv_ans2) else listOf(R.id.iv_ans2), sum + 1)
            board.enter(R.id.iv_ans2, sum % 10)
            val started = players.filter { it.state == ShadowMediaPlayer.State.STARTED }.map { it.sourceResId }
            assertEquals(if (soundOn) setOf(R.raw.wrong, R.raw.matchsound) else emptySet<Int>(), started.toSet())
            players.clear()
        }
    }
}
