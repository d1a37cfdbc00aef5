package com.belveren.realmathforkids

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubtractionTest {
    private val answers = listOf(R.id.iv_ans2, R.id.iv_ans3, R.id.iv_ans4)
    private val row1 = listOf(R.id.iv_r1_no1, R.id.iv_r1_no2, R.id.iv_r1_no3)
    private val row2 = listOf(R.id.iv_r2_no1, R.id.iv_r2_no2, R.id.iv_r2_no3)

    /**
     * The borrows of a column subtraction, as slot to the digit written in it, in the order a child
     * writes them: each borrow slot stands above the digit it replaces.
     */
    private fun Board.borrows(digits: Int): List<Pair<Int, Int>> {
        val top = row1.take(digits).map { digit(it) }
        val bottom = row2.take(digits).map { digit(it) }
        if (digits == 2 && top[1] < bottom[1]) {
            return listOf(R.id.iv_no1_r1_borrow1 to top[0] - 1, R.id.iv_no2_r1_borrow1 to top[1] + 10)
        }
        if (digits < 3) return emptyList()
        val (hundreds, tens, units) = top
        if (units < bottom[2]) {
            // the units borrow from the tens; a zero ten first borrows from the hundreds and becomes 9
            if (tens == 0) return listOf(R.id.iv_no3_r1_borrow1 to units + 10, R.id.iv_no2_r1_borrow1 to 9, R.id.iv_no1_r1_borrow1 to hundreds - 1)
            val slots = listOf(R.id.iv_no3_r1_borrow1 to units + 10, R.id.iv_no2_r1_borrow1 to tens - 1)
            if (tens - 1 >= bottom[1]) return slots
            return slots + listOf(R.id.iv_no2_r2_borrow1 to tens + 9, R.id.iv_no1_r1_borrow1 to hundreds - 1)
        }
        if (tens < bottom[1]) return listOf(R.id.iv_no2_r1_borrow1 to tens + 10, R.id.iv_no1_r1_borrow1 to hundreds - 1)
        return emptyList()
    }

    private fun Board.difference(digits: Int) = number(*row1.take(digits).toIntArray()) - number(*row2.take(digits).toIntArray())

    @Test
    fun roundsOnEveryTabCountWrongThenRight() {
        val board = Board(startGame(R.id.iv_substraction))
        val top = board.digit(R.id.iv_r1_no1)
        val bottom = board.digit(R.id.iv_r2_no1)
        val balls = listOf(R.id.iv_row1_obj1, R.id.iv_row1_obj2, R.id.iv_row1_obj3, R.id.iv_row1_obj4, R.id.iv_row1_obj5,
            R.id.iv_row1_obj6, R.id.iv_row1_obj7, R.id.iv_row1_obj8, R.id.iv_row1_obj9).map { board.picture(it) }
        assertEquals(List(bottom) { R.drawable.ball_crossed } + List(top - bottom) { R.drawable.ball } + List(9 - top) { 0 }, balls)
        var round = 0
        for ((tab, digits) in listOf(R.id.iv_unit to 1, R.id.iv_ten to 2, R.id.iv_hundred to 3)) {
            board.game.tap(tab)
            round++
            val difference = board.difference(digits)
            board.enterSteps(board.borrows(digits))
            board.wrongThenRight(answers.take(digits), difference, round)
        }
    }

    @Test
    fun tappingABorrowSlotCrossesOutTheDigitBelowIt() {
        val board = Board(startGame(R.id.iv_substraction))
        board.game.tap(R.id.iv_hundred)
        while (board.borrows(3).size != 4) board.game.tap(R.id.iv_newgame)
        assertFalse(board.shown(R.id.iv_no2_r2_borrow1))
        board.game.tap(R.id.iv_no2_r1_borrow1)
        assertEquals("X", board.view(R.id.iv_r1_no2).tag)
        board.game.tap(R.id.digit_1)
        assertTrue(board.shown(R.id.iv_no2_r2_borrow1))
        board.game.tap(R.id.iv_no2_r2_borrow1)
        assertEquals("X", board.view(R.id.iv_no2_r1_borrow1).tag)
    }

    @Test
    fun differenceCountsOnlyWhenTheBorrowDigitsAreRight() {
        val board = Board(startGame(R.id.iv_substraction))
        board.game.tap(R.id.iv_hundred)
        // the tens borrow twice; the tens are 0 and become 9
        for (slot in listOf(R.id.iv_no2_r2_borrow1, R.id.iv_no2_r1_borrow1)) {
            do board.game.tap(R.id.iv_newgame) while (
                board.borrows(3).none { it.first == slot } || slot == R.id.iv_no2_r1_borrow1 && R.id.iv_no2_r1_borrow1 to 9 !in board.borrows(3))
            val borrows = board.borrows(3)
            val difference = board.difference(3)
            val counted = board.count(R.id.tv_true_count)
            for ((borrowSlot, digit) in borrows) board.enter(borrowSlot, if (borrowSlot == slot) (digit + 1) % 20 else digit)
            board.enterNumber(answers, difference)
            assertEquals(counted, board.count(R.id.tv_true_count))
            board.enter(slot, borrows.first { it.first == slot }.second)
            assertEquals(counted.ifEmpty { "0" }.toInt() + 1, board.count(R.id.tv_true_count).toInt())
        }
    }
}
