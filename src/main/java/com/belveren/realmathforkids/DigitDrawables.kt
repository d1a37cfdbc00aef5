package com.belveren.realmathforkids

/**
 * Digit pictures of the boards and keypads: the digit text "0".."19" to its drawable.
 */
class DigitDrawables {
    private val digitImages = intArrayOf(
        R.drawable.digit_0, R.drawable.digit_1, R.drawable.digit_2, R.drawable.digit_3, R.drawable.digit_4,
        R.drawable.digit_5, R.drawable.digit_6, R.drawable.digit_7, R.drawable.digit_8, R.drawable.digit_9,
        R.drawable.digit_10, R.drawable.digit_11, R.drawable.digit_12, R.drawable.digit_13, R.drawable.digit_14,
        R.drawable.digit_15, R.drawable.digit_16, R.drawable.digit_17, R.drawable.digit_18, R.drawable.digit_19
    )

    fun resourceFor(digit: String): Int {
        return digitImages[digit.toInt()]
    }
}
