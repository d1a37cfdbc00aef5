package com.belveren.realmathforkids

import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdditionTest {
    private val carries = listOf(R.id.iv_carryno1, R.id.iv_carryno2, R.id.iv_carryno3)
    private val answers = listOf(R.id.iv_ans1, R.id.iv_ans2, R.id.iv_ans3, R.id.iv_ans4, R.id.iv_ans5)
    private val row1 = listOf(R.id.iv_r1_no1, R.id.iv_r1_no2, R.id.iv_r1_no3, R.id.iv_r1_no4)
    private val row2 = listOf(R.id.iv_r2_no1, R.id.iv_r2_no2, R.id.iv_r2_no3, R.id.iv_r2_no4)

    private fun Board.sum(digits: Int) =
        number(*row1.take(digits).toIntArray()) + number(*row2.take(digits).toIntArray())

    /** The carry into column k (from the left) of a sum of that many digits. */
    private fun Board.carryInto(k: Int, digits: Int): Boolean {
        val low = pow10(digits - k)
        return number(*row1.take(digits).toIntArray()) % low + number(*row2.take(digits).toIntArray()) % low >= low
    }

    private fun Board.fillCarries(digits: Int) {
        for (k in 1 until digits) {
            assertEquals(carryInto(k, digits), shown(carries[k - 1]))
            if (carryInto(k, digits)) enter(carries[k - 1], 1)
        }
    }

    private fun Board.answerSlots(digits: Int) =
        if (shown(R.id.iv_ans1)) answers.take(digits + 1) else answers.subList(1, digits + 1)

    @Test
    fun roundsOnEveryTabCountWrongThenRight() {
        val board = Board(startGame(R.id.iv_addition))
        var round = 0
        for ((tab, digits) in listOf(R.id.iv_unit to 1, R.id.iv_ten to 2, R.id.iv_hundred to 3, R.id.iv_thousand to 4)) {
            board.game.tap(tab)
            round++
            assertTrue(board.game.findViewById<ViewGroup>(R.id.ll_square).getChildAt(0).layoutParams.width > 0)
            val sum = board.sum(digits)
            board.fillCarries(digits)
            val particles = board.particles()
            board.wrongThenRight(board.answerSlots(digits), sum, round)
            assertEquals(particles + 300, board.particles())
            // the round is over until New game
            board.enter(answers[digits], (sum + 1) % 10)
            assertEquals("$round", board.count(R.id.tv_false_count))
        }
        idle(2000)
        assertEquals(0, board.particles())
        board.game.tap(R.id.iv_newgame)
        assertTrue(answers.all { board.picture(it) == R.drawable.ic_question })
        board.fillCarries(4)
        board.enterNumber(board.answerSlots(4), board.sum(4) / 10 * 10 + (board.sum(4) + 1) % 10)
        assertEquals("5", board.count(R.id.tv_false_count))
    }

    @Test
    fun sumIsJudgedOnlyWhenEachNeededCarryHoldsOne() {
        val board = Board(startGame(R.id.iv_addition))
        board.game.tap(R.id.iv_ten)
        while (!board.carryInto(1, 2)) board.game.tap(R.id.iv_newgame)
        board.enterNumber(board.answerSlots(2), board.sum(2))
        board.enter(R.id.iv_carryno1, 2)
        assertEquals("", board.count(R.id.tv_true_count) + board.count(R.id.tv_false_count))
        board.enter(R.id.iv_carryno1, 1)
        assertEquals("1", board.count(R.id.tv_true_count))
    }
}
