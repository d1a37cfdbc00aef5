package com.belveren.realmathforkids

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** A game screen as a child sees it: digit pictures to read, slots and keys to tap. */
class Board(val game: Activity) {
    private val keys = listOf(
        R.id.digit_0, R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4, R.id.digit_5, R.id.digit_6,
        R.id.digit_7, R.id.digit_8, R.id.digit_9, R.id.digit_10, R.id.digit_11, R.id.digit_12, R.id.digit_13,
        R.id.digit_14, R.id.digit_15, R.id.digit_16, R.id.digit_17, R.id.digit_18, R.id.digit_19
    )
    private val pictures = DigitDrawables()

    fun view(id: Int): ImageView = game.findViewById(id)

    fun picture(id: Int): Int = view(id).drawable?.let { shadowOf(it).createdFromResId } ?: 0

    fun digit(id: Int): Int = (0..19).first { pictures.resourceFor("$it") == picture(id) }

    fun number(vararg ids: Int): Int = ids.fold(0) { n, id -> n * 10 + digit(id) }

    fun shown(id: Int): Boolean = game.findViewById<View>(id)?.visibility == View.VISIBLE

    /** Taps the slot, then the key of that digit. */
    fun enter(slot: Int, digit: Int) {
        game.tap(slot)
        game.tap(keys[digit])
    }

    /** Enters each digit into its slot, each slot shown to the child. */
    fun enterSteps(steps: List<Pair<Int, Int>>) {
        for ((slot, digit) in steps) {
            assertTrue(shown(slot))
            enter(slot, digit)
        }
    }

    /** Enters the digits of the number into the slots, left to right. */
    fun enterNumber(slots: List<Int>, value: Int) {
        slots.forEachIndexed { i, slot -> enter(slot, value / pow10(slots.size - 1 - i) % 10) }
    }

    /** Enters the result with a wrong last digit, then mends that digit: that round counts once wrong, once right. */
    fun wrongThenRight(slots: List<Int>, result: Int, round: Int) {
        enterNumber(slots, result / 10 * 10 + (result + 1) % 10)
        assertEquals("$round", count(R.id.tv_false_count))
        assertTrue(bounced(R.id.iv_thumbdown))
        enter(slots.last(), result % 10)
        assertEquals("$round", count(R.id.tv_true_count))
        assertTrue(bounced(R.id.iv_thumbup))
    }

    fun count(id: Int): String = game.findViewById<TextView>(id).text.toString()

    fun particles(): Int = (game.window.decorView as ViewGroup).childCount - 1

    fun bounced(id: Int): Boolean = view(id).animation != null
}

fun pow10(n: Int): Int = (1..n).fold(1) { p, _ -> p * 10 }
