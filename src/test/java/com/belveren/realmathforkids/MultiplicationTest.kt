package com.belveren.realmathforkids

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiplicationTest {
    private val answers = listOf(R.id.iv_ans1, R.id.iv_ans2, R.id.iv_ans3, R.id.iv_ans4)

    private fun Board.first(mode: Int) = if (mode == 1) digit(R.id.iv_r1_no1) else number(R.id.iv_r1_no1, R.id.iv_r1_no2)

    private fun Board.second(mode: Int) = if (mode == 3) number(R.id.iv_r2_no1, R.id.iv_r2_no2) else digit(R.id.iv_r2_no1)

    /** Slots to the digits a child writes before the result: carries and, for 2 x 2 digits, both partial products. */
    private fun Board.steps(mode: Int): List<Pair<Int, Int>> {
        val units = first(mode) % 10
        val multiplier = second(mode)
        if (mode == 2 && units * multiplier >= 10) return listOf(R.id.iv_carryno1 to units * multiplier / 10)
        if (mode < 3) return emptyList()
        val steps = mutableListOf<Pair<Int, Int>>()
        if (units * (multiplier % 10) >= 10) steps += R.id.iv_carryno1 to units * (multiplier % 10) / 10
        if (units * (multiplier / 10) >= 10) steps += R.id.iv_carryno2 to units * (multiplier / 10) / 10
        val row1 = first(mode) * (multiplier % 10)
        val row2 = first(mode) * (multiplier / 10) * 10
        val slots1 = listOf(R.id.iv_r1_ans1, R.id.iv_r1_ans2, R.id.iv_r1_ans3).drop(if (row1 >= 100) 0 else 1)
        val slots2 = listOf(R.id.iv_r2_ans1, R.id.iv_r2_ans2, R.id.iv_r2_ans3, R.id.iv_r2_ans4).drop(if (row2 >= 1000) 0 else 1)
        slots1.forEachIndexed { i, slot -> steps += slot to row1 / pow10(slots1.size - 1 - i) % 10 }
        slots2.forEachIndexed { i, slot -> steps += slot to row2 / pow10(slots2.size - 1 - i) % 10 }
        return steps
    }

    private fun Board.answerSlots(mode: Int) = answers.take(mode + 1).drop(if (shown(R.id.iv_ans1)) 0 else 1)

    @Test
    fun roundsOnEveryTabCountWrongThenRight() {
        val board = Board(startGame(R.id.iv_multiplication))
        var round = 0
        for ((tab, mode) in listOf(R.id.iv_unit to 1, R.id.iv_ten to 2, R.id.iv_hundred to 3)) {
            board.game.tap(tab)
            round++
            val product = board.first(mode) * board.second(mode)
            board.enterSteps(board.steps(mode))
            board.wrongThenRight(board.answerSlots(mode), product, round)
        }
    }

    @Test
    fun twoByTwoDigitsResultIsJudgedOnlyWhenEveryStepIsRight() {
        val board = Board(startGame(R.id.iv_multiplication))
        board.game.tap(R.id.iv_hundred)
        do board.game.tap(R.id.iv_newgame) while (board.steps(3).count { it.first == R.id.iv_carryno1 || it.first == R.id.iv_carryno2 } < 2)
        val steps = board.steps(3)
        val product = board.first(3) * board.second(3)
        // the carries, a digit of each partial product, and the 0 that ends the second
        for (wrong in listOf(R.id.iv_carryno1, R.id.iv_carryno2, R.id.iv_r1_ans3, R.id.iv_r2_ans2, R.id.iv_r2_ans4)) {
            board.enter(wrong, (steps.first { it.first == wrong }.second + 1) % 10)
            for ((slot, digit) in steps) if (slot != wrong) board.enter(slot, digit)
            board.enterNumber(board.answerSlots(3), product)
            assertEquals("", board.count(R.id.tv_true_count) + board.count(R.id.tv_false_count))
        }
        board.enter(R.id.iv_r2_ans4, 0)
        assertEquals("1", board.count(R.id.tv_true_count))
    }
}
