/*
 * Runs an addition drill: two random numbers of one to four digits are shown in columns, and the
 * child fills in the sum and any carries digit by digit from an on-screen keypad. onCreate wires
 * the keypad, mode buttons and score views, then after a short delay setupBoard inflates the board
 * for the current digit count, looks up its views and calls startNewRound. startNewRound picks the
 * operands, draws their digits and marks each slot that needs input with the tag "?". Tapping a
 * slot makes it activeAnswer, and each key press writes a digit tag into it and calls checkAnswer.
 * checkAnswer waits until no slot holds "?", joins the slot tags into a number, compares it with
 * answer and updates the score, sound and thumb animation. Every one of these methods branches on
 * digits, so digits, the inflated layout and the looked-up views must agree before a round starts.
 */
package com.belveren.realmathforkids

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import kotlin.random.Random

/**
 * The activity is its own listener for the shared bounce animation, for clicks on keys, slots,
 * carries and mode buttons, and for the exit dialog's callbacks.
 */
class MainActivityAddTHHTU : AppCompatActivity(), Animation.AnimationListener, View.OnClickListener, ExitDialogListener {

    /**
     * Counts of correct and wrong gradings; they only grow during the activity's life, and
     * updateScore copies them into tvTrue and tvFalse.
     */
    private var trueCount= 0
    private lateinit var tvTrue: TextView
    private var falseCount = 0
    private lateinit var tvFalse: TextView

    private lateinit var llSquare: LinearLayout
    private lateinit var llAds: LinearLayout

    private lateinit var mConfig: DigitDrawables
    private lateinit var aniBounce: Animation

    private lateinit var ivThumbUp: ImageView
    private lateinit var ivThumbDown: ImageView

    private lateinit var ivUnit: ImageView
    private lateinit var ivTen: ImageView
    private lateinit var ivHundred: ImageView
    private lateinit var ivThousand: ImageView

    /**
     * The expected sum of the current round, set in startNewRound after resetRound zeroes it.
     */
    private var answer = 0
    /**
     * Digits per operand, 1 to 4; it selects the board layout in setupBoard and the branch taken
     * in startNewRound, resetRound, checkAnswer and clearAnswerBackgrounds.
     */
    private var digits = 1

    /**
     * True when the sum is one digit longer than the operands, so ivAns1 is shown and checkAnswer
     * puts its digit in front of the others.
     */
    private var hasLeadingDigit = false
    /**
     * Cleared after a correct answer, so key presses and checkAnswer do nothing until resetRound
     * sets it again for the next round.
     */
    private var answerEnabled = false

    private lateinit var dlgClose: ExitDialog
    private lateinit var soundPlayer: SoundPlayer

    private var adBanner: AdBanner? = null

    /**
     * Ball views of the one-digit layout; setupBoard looks them up only when digits is 1, and only
     * code for that mode touches them.
     */
    private lateinit var ivRow1Obj1 : ImageView
    private lateinit var ivRow1Obj2 : ImageView
    private lateinit var ivRow1Obj3 : ImageView
    private lateinit var ivRow1Obj4 : ImageView
    private lateinit var ivRow1Obj5 : ImageView
    private lateinit var ivRow1Obj6 : ImageView
    private lateinit var ivRow1Obj7 : ImageView
    private lateinit var ivRow1Obj8 : ImageView
    private lateinit var ivRow1Obj9 : ImageView

    private lateinit var ivRow2Obj1 : ImageView
    private lateinit var ivRow2Obj2 : ImageView
    private lateinit var ivRow2Obj3 : ImageView
    private lateinit var ivRow2Obj4 : ImageView
    private lateinit var ivRow2Obj5 : ImageView
    private lateinit var ivRow2Obj6 : ImageView
    private lateinit var ivRow2Obj7 : ImageView
    private lateinit var ivRow2Obj8 : ImageView
    private lateinit var ivRow2Obj9 : ImageView

    private lateinit var ivNewGame: ImageView

    /**
     * Operand digit views for row 1 and row 2, with No1 holding the leftmost digit; No2 to No4 are
     * looked up only when the layout has that many columns.
     */
    private lateinit var ivR1No1: ImageView
    private lateinit var ivR1No2: ImageView
    private lateinit var ivR1No3: ImageView
    private lateinit var ivR1No4: ImageView

    private lateinit var ivR2No1: ImageView
    private lateinit var ivR2No2: ImageView
    private lateinit var ivR2No3: ImageView
    private lateinit var ivR2No4: ImageView

    /**
     * Answer slots: ivAns1 is the extra leading digit, shown only when the sum overflows, and
     * ivAns2 onward hold the sum's digits from left to right, ending at the rightmost column.
     */
    private lateinit var ivAns1: ImageView
    private lateinit var ivAns2: ImageView
    private lateinit var ivAns3: ImageView
    private lateinit var ivAns4: ImageView
    private lateinit var ivAns5: ImageView

    private lateinit var ivKey0: ImageView
    private lateinit var ivKey1: ImageView
    private lateinit var ivKey2: ImageView
    private lateinit var ivKey3: ImageView
    private lateinit var ivKey4: ImageView
    private lateinit var ivKey5: ImageView
    private lateinit var ivKey6: ImageView
    private lateinit var ivKey7: ImageView
    private lateinit var ivKey8: ImageView
    private lateinit var ivKey9: ImageView

    private lateinit var appObject: MainTTSApplication

    /**
     * The slot the next key press writes to; it may be an answer slot or a carry view, and it is
     * set by startNewRound or by tapping a slot.
     */
    private var activeAnswer: ImageView? = null
    /**
     * Side of the board in pixels before it is clamped to llSquare: 95% of the screen width.
     */
    private var squareSize = 0
    private var screenWidth = 0

    /**
     * Carry views, looked up only for layouts with enough columns: carry1 takes the carry into the
     * leftmost column, carry2 the carry into the second column and carry3 the carry into the
     * third.
     */
    private var carry1: ImageView? = null
    private var carry2: ImageView? = null
    private var carry3: ImageView? = null

    /**
     * Writes the tapped key's tag, and the drawable looked up for it through mConfig, into
     * activeAnswer, then lets checkAnswer grade once every slot is filled. The selection does not
     * move on, so a second key press replaces the same slot unless another slot is tapped first.
     */
    private fun onDigitClicked(view : View) {
        if (!answerEnabled) return
        if (activeAnswer == null) return

        val tag = view.tag.toString()
        activeAnswer!!.setImageResource(mConfig.resourceFor(tag))
        activeAnswer!!.tag = tag
        checkAnswer()
    }

    /**
     * Operand range for the current mode. The mode buttons in onClick set it together with digits,
     * and maxNumber also tells those buttons whether their mode is already active.
     */
    private var minNumber = 1
    private var maxNumber = 9
    /**
     * resetRound must run first because it sets every slot tag to "", after which only the slots
     * this round needs are marked "?". The carry of each column is worked out here from the
     * operand digits, so only the carry views that are needed get shown.
     */
    private fun startNewRound(){

        appObject.adManager?.attach(this)
        resetRound()

        // randomBetween subtracts min + 1 from its second argument, so passing maxNumber + 2 makes
        // the range come out as minNumber to maxNumber inclusive; for 10 and 99 the call is 10 +
        // nextInt(90), giving 10 to 99.
        val n1 = randomBetween(minNumber, maxNumber + 2)
        val n2 = randomBetween(minNumber, maxNumber + 2)

        answer = n1 + n2
        val sn1 = n1.toString()
        val sn2 = n2.toString()
        val sr = answer.toString()

        // In one-digit mode ivAns2 is the only required slot unless the sum reaches 10.
        if (digits == 1) {

            // substring(0) is the whole one-character string, so u1 equals n1.
            val u1 = sn1.substring(0).toInt()
            val u2 = sn2.substring(0).toInt()

            ivR1No1.setImageResource(mConfig.resourceFor(u1.toString()))
            ivR2No1.setImageResource(mConfig.resourceFor(u2.toString()))

            ivAns2.tag="?"
            activeAnswer = ivAns2

            // For example 7 + 5 = 12 has two characters, so ivAns1 is shown and must also be
            // filled.
            if (sr.length > 1) {
                ivAns1.visibility=View.VISIBLE
                ivAns1.tag="?"
                hasLeadingDigit = true
            }

            // Balls are drawn only in this mode, one for each unit of each operand.
            showBalls(n1, n2)
        }

        if (digits == 2) {

            // The operand strings are read left to right: for 47, u1 takes "4" from substring(0,
            // 1) and t1 takes "7" from substring(1), so t1 and t2 form the rightmost column.
            val t1 = sn1.substring(1).toInt()
            val t2 = sn2.substring(1).toInt()

            val u1 = sn1.substring(0, 1).toInt()
            val u2 = sn2.substring(0, 1).toInt()

            // A carry view is shown only when the rightmost column overflows: for 47 + 38, 7 + 8 =
            // 15, so carry1 appears with a "?" that must be answered with 1.
            val carryToTens = t1 + t2 >= 10

            if (carryToTens) {
                carry1?.setImageResource(R.drawable.ic_question)
                carry1?.tag="?"
                carry1?.visibility= View.VISIBLE
            }

            ivR1No1.setImageResource(mConfig.resourceFor(u1.toString()))
            ivR1No2.setImageResource(mConfig.resourceFor(t1.toString()))

            ivR2No1.setImageResource(mConfig.resourceFor(u2.toString()))
            ivR2No2.setImageResource(mConfig.resourceFor(t2.toString()))

            // Only the slots that must be filled get "?"; ivAns1 keeps the "" from resetRound
            // unless the sum has an extra digit.
            ivAns2.tag="?"
            ivAns3.tag = "?"
            // Input starts at the rightmost column.
            activeAnswer = ivAns3

            // For example 78 + 56 = 134 has three characters, so ivAns1 is shown.
            if (sr.length > 2) {
                ivAns1.visibility=View.VISIBLE
                ivAns1.tag="?"
                hasLeadingDigit = true
            }
        }

        if (digits == 3) {

            // For 483, h1 is "3" from substring(2), t1 is "8" and u1 is "4", so h1 and h2 form the
            // rightmost column here.
            val h1 = sn1.substring(2).toInt()
            val h2 = sn2.substring(2).toInt()

            val t1 = sn1.substring(1, 2).toInt()
            val t2 = sn2.substring(1, 2).toInt()

            val u1 = sn1.substring(0, 1).toInt()
            val u2 = sn2.substring(0, 1).toInt()

            // Each column's carry includes the carry from the column to its right: for 483 + 259,
            // 3 + 9 = 12 shows carry2, then 8 + 5 + 1 = 14 shows carry1, and the sum 742 needs no
            // leading digit.
            val carryToTens = h1 + h2 >= 10
            val carryToHundreds = t1 + t2 + (if (carryToTens) 1 else 0) >= 10

            if (carryToTens) {
                carry2?.setImageResource(R.drawable.ic_question)
                carry2?.tag="?"
                carry2?.visibility= View.VISIBLE
            }

            if (carryToHundreds) {
                carry1?.setImageResource(R.drawable.ic_question)
                carry1?.tag="?"
                carry1?.visibility= View.VISIBLE
            }

            ivR1No1.setImageResource(mConfig.resourceFor(u1.toString()))
            ivR1No2.setImageResource(mConfig.resourceFor(t1.toString()))
            ivR1No3.setImageResource(mConfig.resourceFor(h1.toString()))

            ivR2No1.setImageResource(mConfig.resourceFor(u2.toString()))
            ivR2No2.setImageResource(mConfig.resourceFor(t2.toString()))
            ivR2No3.setImageResource(mConfig.resourceFor(h2.toString()))

            ivAns2.tag="?"
            ivAns3.tag = "?"
            ivAns4.tag="?"
            activeAnswer = ivAns4

            if (sr.length > 3) {
                ivAns1.visibility=View.VISIBLE
                ivAns1.tag="?"
                hasLeadingDigit = true
            }
        }

        if (digits == 4) {
            // For 4587, k1 is "7", h1 "8", t1 "5" and u1 "4", so the k digits form the rightmost
            // column.
            val k1 = sn1.substring(3).toInt()
            val k2 = sn2.substring(3).toInt()

            val h1 = sn1.substring(2, 3).toInt()
            val h2 = sn2.substring(2, 3).toInt()

            val t1 = sn1.substring(1, 2).toInt()
            val t2 = sn2.substring(1, 2).toInt()

            val u1 = sn1.substring(0, 1).toInt()
            val u2 = sn2.substring(0, 1).toInt()

            // Tracing 4587 + 6725: 7 + 5 = 12 shows carry3, 8 + 2 + 1 = 11 shows carry2, 5 + 7 + 1
            // = 13 shows carry1, and the carry out of the leftmost column becomes ivAns1.
            val carryToTens = k1 + k2 >= 10
            val carryToHundreds = h1 + h2 + (if (carryToTens) 1 else 0) >= 10
            val carryToThousands = t1 + t2 + (if (carryToHundreds) 1 else 0) >= 10

            if (carryToTens) {
                carry3?.setImageResource(R.drawable.ic_question)
                carry3?.tag="?"
                carry3?.visibility= View.VISIBLE
            }

            if (carryToHundreds) {
                carry2?.setImageResource(R.drawable.ic_question)
                carry2?.tag="?"
                carry2?.visibility= View.VISIBLE
            }

            if (carryToThousands) {
                carry1?.setImageResource(R.drawable.ic_question)
                carry1?.tag="?"
                carry1?.visibility= View.VISIBLE
            }

            ivR1No1.setImageResource(mConfig.resourceFor(u1.toString()))
            ivR1No2.setImageResource(mConfig.resourceFor(t1.toString()))
            ivR1No3.setImageResource(mConfig.resourceFor(h1.toString()))
            ivR1No4.setImageResource(mConfig.resourceFor(k1.toString()))

            ivR2No1.setImageResource(mConfig.resourceFor(u2.toString()))
            ivR2No2.setImageResource(mConfig.resourceFor(t2.toString()))
            ivR2No3.setImageResource(mConfig.resourceFor(h2.toString()))
            ivR2No4.setImageResource(mConfig.resourceFor(k2.toString()))

            ivAns2.tag="?"
            ivAns3.tag = "?"
            ivAns4.tag="?"
            ivAns5.tag = "?"
            activeAnswer = ivAns5

            // 4587 + 6725 = 11312 has five characters, so ivAns1 is shown.
            if (sr.length > 4) {
                ivAns1.visibility=View.VISIBLE
                ivAns1.tag="?"
                hasLeadingDigit = true
            }
        }

        // activeAnswer was set by whichever branch ran, so the first slot to fill is highlighted.
        activeAnswer!!.setBackgroundResource(R.drawable.question_active)
        // This does nothing until something has been graded; see updateScore.
        updateScore()
    }

    /**
     * Removes the highlight from every slot of the current layout before onClick highlights the
     * tapped one. Slots and carries beyond the current digit count are skipped, since reading a
     * lateinit view that was never looked up would throw.
     */
    private fun clearAnswerBackgrounds() {
        ivAns1.setBackgroundResource(0)
        ivAns2.setBackgroundResource(0)
        if (digits >= 2) {
            ivAns3.setBackgroundResource(0)
            carry1?.setBackgroundResource(0)
        }
        if (digits >= 3) {
            ivAns4.setBackgroundResource(0)
            carry2?.setBackgroundResource(0)
        }
        if (digits == 4) {
            ivAns5.setBackgroundResource(0)
            carry3?.setBackgroundResource(0)
        }
    }

    /**
     * Returns all four mode buttons to the plain colour, so only the button that onClick sets
     * afterwards carries the back_red_nine highlight.
     */
    private fun resetDigitBackgrounds() {
        ivUnit.setBackgroundColor(ContextCompat.getColor(this@MainActivityAddTHHTU, R.color.topBarColorBlue))
        ivTen.setBackgroundColor(ContextCompat.getColor(this@MainActivityAddTHHTU, R.color.topBarColorBlue))
        ivHundred.setBackgroundColor(ContextCompat.getColor(this@MainActivityAddTHHTU, R.color.topBarColorBlue))
        ivThousand.setBackgroundColor(ContextCompat.getColor(this@MainActivityAddTHHTU, R.color.topBarColorBlue))
    }

    /**
     * Clears the board for a new round: answer back to 0, no leading digit, input enabled, every
     * slot back to the question image with no highlight and an empty tag, and carries hidden.
     * checkAnswer treats an empty tag as a slot that is not needed, so startNewRound only has to
     * mark the slots it wants with "?".
     */
    private fun resetRound() {

        answer= 0
        hasLeadingDigit = false
        answerEnabled = true

        ivAns1.setImageResource(R.drawable.ic_question)
        ivAns2.setImageResource(R.drawable.ic_question)

        ivAns1.visibility= View.INVISIBLE
        ivAns1.setBackgroundResource(0)
        ivAns2.setBackgroundResource(0)

        ivAns1.tag=""
        ivAns2.tag=""

        // The ball views exist only in the one-digit layout, so they are cleared only then;
        // showBalls fills them again.
        if (digits == 1) {
            ivRow1Obj1.setImageResource(0)
            ivRow1Obj2.setImageResource(0)
            ivRow1Obj3.setImageResource(0)
            ivRow1Obj4.setImageResource(0)
            ivRow1Obj5.setImageResource(0)
            ivRow1Obj6.setImageResource(0)
            ivRow1Obj7.setImageResource(0)
            ivRow1Obj8.setImageResource(0)
            ivRow1Obj9.setImageResource(0)
            ivRow2Obj1.setImageResource(0)
            ivRow2Obj2.setImageResource(0)
            ivRow2Obj3.setImageResource(0)
            ivRow2Obj4.setImageResource(0)
            ivRow2Obj5.setImageResource(0)
            ivRow2Obj6.setImageResource(0)
            ivRow2Obj7.setImageResource(0)
            ivRow2Obj8.setImageResource(0)
            ivRow2Obj9.setImageResource(0)
        }

        if (digits >= 2) {
            ivAns3.setImageResource(R.drawable.ic_question)
            ivAns3.setBackgroundResource(0)
            carry1?.setImageResource(0)
            carry1?.setBackgroundResource(0)
            carry1?.visibility= View.INVISIBLE
            ivAns3.tag=""
            carry1?.tag=""
        }

        if (digits >= 3) {
            ivAns4.setImageResource(R.drawable.ic_question)
            ivAns4.setBackgroundResource(0)
            carry2?.setImageResource(0)
            carry2?.setBackgroundResource(0)
            carry2?.visibility= View.INVISIBLE
            ivAns4.tag=""
            carry2?.tag=""
        }

        if (digits == 4) {
            ivAns5.setImageResource(R.drawable.ic_question)
            ivAns5.setBackgroundResource(0)
            carry3?.setImageResource(0)
            carry3?.setBackgroundResource(0)
            carry3?.visibility= View.INVISIBLE
            ivAns5.tag=""
            carry3?.tag=""
        }
    }

    /**
     * Each branch returns while any slot holds "?" or while a carry holds anything other than "1"
     * or "". Once the answer is complete, the method removes the slot highlights, joins the slot
     * tags left to right into answerString and compares its number with answer. A wrong answer
     * leaves input enabled and the slots filled, so each later key press is graded again and can
     * add to falseCount.
     */
    private fun checkAnswer() {

        if (!answerEnabled) return

        var answerString: String? = null

        if (digits == 1) {

            if (ivAns2.tag.toString() == "?") return
            if (ivAns1.tag.toString() == "?") return

            ivAns1.setBackgroundResource(0)
            ivAns2.setBackgroundResource(0)

            answerString = ivAns2.tag.toString()
            if (hasLeadingDigit) answerString = ivAns1.tag.toString() + answerString
        }

        if (digits == 2) {

            if (ivAns3.tag.toString() == "?") return
            if (ivAns2.tag.toString() == "?") return
            if (ivAns1.tag.toString() == "?") return
            // A shown carry must be answered with exactly "1", and a hidden one keeps "" from
            // resetRound. Any other digit makes the method return without grading, and the carry
            // value never becomes part of answerString.
            if (carry1?.tag.toString() == "?") return
            if (carry1?.tag.toString() != "1" && carry1?.tag.toString() != "") return

            ivAns1.setBackgroundResource(0)
            ivAns2.setBackgroundResource(0)
            ivAns3.setBackgroundResource(0)

            // For 78 + 56 the slots give "3" + "4", and with hasLeadingDigit the "1" from ivAns1
            // goes in front, making "134".
            answerString = ivAns2.tag.toString() + ivAns3.tag.toString()
            if (hasLeadingDigit) answerString =ivAns1.tag.toString() + answerString
        }

        if (digits == 3) {

            if (ivAns4.tag.toString() == "?") return
            if (ivAns3.tag.toString() == "?") return
            if (ivAns2.tag.toString() == "?") return
            if (ivAns1.tag.toString() == "?") return

            if (carry1?.tag.toString() == "?") return
            if (carry2?.tag.toString() == "?") return

            if (carry1?.tag.toString() != "1" && carry1?.tag.toString() != "") return
            if (carry2?.tag.toString() != "1" && carry2?.tag.toString() != "") return

            ivAns1.setBackgroundResource(0)
            ivAns2.setBackgroundResource(0)
            ivAns3.setBackgroundResource(0)
            ivAns4.setBackgroundResource(0)

            answerString =ivAns2.tag.toString() + ivAns3.tag.toString() + ivAns4.tag.toString()
            if (hasLeadingDigit) answerString = ivAns1.tag.toString() + answerString
        }

        if (digits == 4) {

            if (ivAns5.tag.toString() == "?") return
            if (ivAns4.tag.toString() == "?") return
            if (ivAns3.tag.toString() == "?") return
            if (ivAns2.tag.toString() == "?") return
            if (ivAns1.tag.toString() == "?") return

            if (carry1?.tag.toString() == "?") return
            if (carry2?.tag.toString() == "?") return
            if (carry3?.tag.toString() == "?") return

            if (carry1?.tag.toString() != "1" && carry1?.tag.toString() != "") return
            if (carry2?.tag.toString() != "1" && carry2?.tag.toString() != "") return
            if (carry3?.tag.toString() != "1" && carry3?.tag.toString() != "") return

            ivAns1.setBackgroundResource(0)
            ivAns2.setBackgroundResource(0)
            ivAns3.setBackgroundResource(0)
            ivAns4.setBackgroundResource(0)
            ivAns5.setBackgroundResource(0)

            answerString =ivAns2.tag.toString() + ivAns3.tag.toString() + ivAns4.tag.toString() + ivAns5.tag.toString()
            if (hasLeadingDigit) answerString =ivAns1.tag.toString() + answerString
        }

        // answerString is set by the branch that matches digits, which is only ever 1 to 4.
        // Leading zeros disappear in toInt, so "07" is read as 7.
        if (answerString!!.toInt() == answer) {
            celebrate()
            trueCount++
            soundPlayer.playMatchSound()
            bounce(ivThumbUp)
            // Stops further key presses from changing a graded correct answer; resetRound
            // re-enables input at the next round.
            answerEnabled = false
        } else {
            falseCount++
            soundPlayer.playWrongSound()
            bounce(ivThumbDown)
        }

        updateScore()
    }

    /**
     * Shows row1 balls in the first row and row2 balls in the second; the first ball of each row
     * is set unconditionally, since one-digit operands are at least 1. For 3 + 5, row 1 shows Obj1
     * to Obj3 and row 2 shows Obj1 to Obj5, and the rest stay empty from resetRound.
     */
    private fun showBalls(row1: Int, row2: Int) {
        val drawable = ballDrawable()

        ivRow1Obj1.setImageResource(drawable)
        if (row1 > 1) ivRow1Obj2.setImageResource(drawable)
        if (row1 > 2) ivRow1Obj3.setImageResource(drawable)
        if (row1 > 3) ivRow1Obj4.setImageResource(drawable)
        if (row1 > 4) ivRow1Obj5.setImageResource(drawable)
        if (row1 > 5) ivRow1Obj6.setImageResource(drawable)
        if (row1 > 6) ivRow1Obj7.setImageResource(drawable)
        if (row1 > 7) ivRow1Obj8.setImageResource(drawable)
        if (row1 > 8) ivRow1Obj9.setImageResource(drawable)

        ivRow2Obj1.setImageResource(drawable)
        if (row2 > 1) ivRow2Obj2.setImageResource(drawable)
        if (row2 > 2) ivRow2Obj3.setImageResource(drawable)
        if (row2 > 3) ivRow2Obj4.setImageResource(drawable)
        if (row2 > 4) ivRow2Obj5.setImageResource(drawable)
        if (row2 > 5) ivRow2Obj6.setImageResource(drawable)
        if (row2 > 6) ivRow2Obj7.setImageResource(drawable)
        if (row2 > 7) ivRow2Obj8.setImageResource(drawable)
        if (row2 > 8) ivRow2Obj9.setImageResource(drawable)
    }

    private fun ballDrawable(): Int {
        return R.drawable.ball

    }

    /**
     * Returns a value from min to max - 2 inclusive, because nextInt(n) yields 0 to n - 1 and n
     * here is max - min - 1; for min 1 and max 11 that is 1 + nextInt(9), so 1 to 9. nextInt
     * throws if max - min - 1 is not positive.
     */
    private fun randomBetween(min: Int, max: Int): Int {
        return min + Random.nextInt(max - (min + 1))
    }

    /**
     * Runs the same three calls on llSquare for each of three drawables, then shakes the new game
     * button.
     */
    private fun celebrate() {
        val yellow = d.d.a.d(this, 100, R.drawable.ic_partical_yellow, 2000)
        yellow.o(0.2f, 0.1f)
        yellow.l(llSquare, 100)

        val red = d.d.a.d(this, 100, R.drawable.ic_partical_red, 2000)
        red.o(0.2f, 0.1f)
        red.l(llSquare, 100)

        val green = d.d.a.d(this, 100, R.drawable.ic_partical_green, 2000)
        green.o(0.2f, 0.1f)
        green.l(llSquare, 100)

        shakeNewGame()
    }

    /**
     * Moves the button between 10 pixels left and 10 pixels right; with repeatCount 20 and
     * REVERSE, the 80 ms move plays 21 times, about 1.7 seconds.
     */
    private fun shakeNewGame() {
        val shake: Animation = TranslateAnimation(-10f, 10f, 0f, 0f)
        shake.duration = 80
        shake.repeatMode = Animation.REVERSE
        shake.repeatCount = 20
        ivNewGame.startAnimation(shake)
    }

    /**
     * Both thumbs use the one shared aniBounce instance, whose end callback clears the animation
     * from both thumbs.
     */
    private fun bounce(image: ImageView) {
        image.startAnimation(aniBounce)
    }

    /**
     * While both counters are still zero, the text views keep what the layout shows; after the
     * first grading both are written.
     */
    private fun updateScore() {

        if (trueCount <= 0 && falseCount <= 0) {
            return
        }


        tvTrue.text = trueCount.toString()
        tvFalse.text = falseCount.toString()

    }

    /**
     * Loads the exitYes and exitNo strings from resources and passes them, along with "EXIT", to
     * dlgClose.
     */
    private fun showExitDialog() {
        val sContinue: String = baseContext.resources.getString(R.string.exitYes)
        val sGoout: String = baseContext.resources.getString(R.string.exitNo)

        dlgClose.show("", "", sContinue, sGoout, "", "EXIT")
    }

    /**
     * Builds a square board for the current digits, no larger than squareSize or llSquare's
     * laid-out width and height, inflating one layout per digit count. It then looks up and wires
     * that layout's views before startNewRound runs. Because it reads llSquare's size, it must run
     * after layout, which is why onCreate posts it with a delay.
     */
    private fun setupBoard() {

        // Takes the smallest of the three sizes: on a 1080-pixel-wide screen squareSize is 1026,
        // and if llSquare is 1080 by 900 the board side becomes 900.
        val size = if (squareSize > llSquare.width) llSquare.width else squareSize
        var finalSize = size
        if (size > llSquare.height) {
            finalSize = llSquare.height
        }

        val inflater = LayoutInflater.from(this)

        val params = LinearLayout.LayoutParams(finalSize, finalSize)

        // digits is only ever 1 to 4, so one branch always assigns viewUnit before it is read.
        lateinit var viewUnit: View
        when (digits) {
            1 -> viewUnit = inflater.inflate(R.layout.activity_main_add_unit, null)
            2 -> viewUnit = inflater.inflate(R.layout.activity_main_add_tens, null)
            3 -> viewUnit = inflater.inflate(R.layout.activity_main_add_hundred, null)
            4 -> viewUnit = inflater.inflate(R.layout.activity_main_add_thousand, null)
        }

        viewUnit.layoutParams = params

        // Removing the previous board first keeps a single board in llSquare after a mode switch.
        llSquare.removeAllViews()
        llSquare.addView(viewUnit)

        // findViewById searches the activity's whole view tree, which now holds the new board, so
        // these lookups must come after addView to pick up the new layout's views.
        ivNewGame = findViewById(R.id.iv_newgame)

        carry1 = findViewById(R.id.iv_carryno1)

        ivR1No1 = findViewById(R.id.iv_r1_no1)
        ivR2No1 = findViewById(R.id.iv_r2_no1)

        ivAns1 = findViewById(R.id.iv_ans1)
        ivAns2 = findViewById(R.id.iv_ans2)

        ivNewGame.setOnClickListener(this)
        ivAns1.setOnClickListener(this)
        ivAns2.setOnClickListener(this)

        // Views are looked up only for the columns this layout has; the others keep their earlier
        // values and are not touched in this mode.
        if (digits == 1) {

            ivRow1Obj1 = findViewById(R.id.iv_row1_obj1)
            ivRow1Obj2 = findViewById(R.id.iv_row1_obj2)
            ivRow1Obj3 = findViewById(R.id.iv_row1_obj3)
            ivRow1Obj4 = findViewById(R.id.iv_row1_obj4)
            ivRow1Obj5 = findViewById(R.id.iv_row1_obj5)
            ivRow1Obj6 = findViewById(R.id.iv_row1_obj6)
            ivRow1Obj7 = findViewById(R.id.iv_row1_obj7)
            ivRow1Obj8 = findViewById(R.id.iv_row1_obj8)
            ivRow1Obj9 = findViewById(R.id.iv_row1_obj9)

            ivRow2Obj1 = findViewById(R.id.iv_row2_obj1)
            ivRow2Obj2 = findViewById(R.id.iv_row2_obj2)
            ivRow2Obj3 = findViewById(R.id.iv_row2_obj3)
            ivRow2Obj4 = findViewById(R.id.iv_row2_obj4)
            ivRow2Obj5 = findViewById(R.id.iv_row2_obj5)
            ivRow2Obj6 = findViewById(R.id.iv_row2_obj6)
            ivRow2Obj7 = findViewById(R.id.iv_row2_obj7)
            ivRow2Obj8 = findViewById(R.id.iv_row2_obj8)
            ivRow2Obj9 = findViewById(R.id.iv_row2_obj9)
        }

        if (digits >= 2) {
            ivR1No2 = findViewById(R.id.iv_r1_no2)
            ivR2No2 = findViewById(R.id.iv_r2_no2)

            ivAns3 = findViewById(R.id.iv_ans3)
            ivAns3.setOnClickListener(this)

            carry1?.setOnClickListener(this)
        }

        if (digits >= 3) {

            carry2= findViewById(R.id.iv_carryno2)
            ivR1No3 = findViewById(R.id.iv_r1_no3)
            ivR2No3 = findViewById(R.id.iv_r2_no3)

            ivAns4 = findViewById(R.id.iv_ans4)
            ivAns4.setOnClickListener(this)

            carry2?.setOnClickListener(this)
        }

        if (digits == 4) {

            carry3 = findViewById(R.id.iv_carryno3)
            ivR1No4 = findViewById(R.id.iv_r1_no4)
            ivR2No4 = findViewById(R.id.iv_r2_no4)

            ivAns5 = findViewById(R.id.iv_ans5)
            ivAns5.setOnClickListener(this)

            carry3?.setOnClickListener(this)
        }

        // Every board rebuild starts a fresh round.
        startNewRound()

    }

    /**
     * Back opens the exit dialog instead of closing; the activity finishes only from
     * onExitConfirmed.
     */
    override fun onBackPressed() {
        showExitDialog()

    }

    /**
     * Reloads the dialog's ad after the dialog closes when appObject.premiumUnlocked is true, the
     * same condition onCreate uses for the first load.
     */
    override fun onDialogDismissed() {
        if (appObject.premiumUnlocked) {
            dlgClose.loadAd()
        }
    }

    override fun onDialogShown() {

    }

    override fun onDialogCancelled() {

    }

    override fun onExitConfirmed() {
        finish()
    }

    /**
     * A single handler serves all clickable views of the activity and the board, dispatched by
     * view id.
     */
    override fun onClick(view: View) {

        when (view.id) {
            R.id.digit_0,
            R.id.digit_1,
            R.id.digit_2,
            R.id.digit_3,
            R.id.digit_4,
            R.id.digit_5,
            R.id.digit_6,
            R.id.digit_7,
            R.id.digit_8,
            R.id.digit_9 -> {
                onDigitClicked(view)
            }

            // Tapping a slot only moves the highlight and activeAnswer; it still works after a
            // correct answer, but onDigitClicked then ignores key presses.
            R.id.iv_ans1 -> {
                clearAnswerBackgrounds()
                ivAns1.setBackgroundResource(R.drawable.question_active)
                activeAnswer = ivAns1
            }

            R.id.iv_ans2 -> {
                clearAnswerBackgrounds()
                ivAns2.setBackgroundResource(R.drawable.question_active)
                activeAnswer = ivAns2
            }

            R.id.iv_ans3 -> {
                clearAnswerBackgrounds()
                ivAns3.setBackgroundResource(R.drawable.question_active)
                activeAnswer = ivAns3
            }

            R.id.iv_ans4 -> {
                clearAnswerBackgrounds()
                ivAns4.setBackgroundResource(R.drawable.question_active)
                activeAnswer = ivAns4
            }

            R.id.iv_ans5 -> {
                clearAnswerBackgrounds()
                ivAns5.setBackgroundResource(R.drawable.question_active)
                activeAnswer = ivAns5
            }

            // Carry views are selected the same way as slots, so their digits come from the same
            // keypad.
            R.id.iv_carryno1 -> {
                clearAnswerBackgrounds()
                carry1?.setBackgroundResource(R.drawable.question_active)
                activeAnswer = carry1
            }

            R.id.iv_carryno2 -> {
                clearAnswerBackgrounds()
                carry2?.setBackgroundResource(R.drawable.question_active)
                activeAnswer = carry2
            }

            R.id.iv_carryno3 -> {
                clearAnswerBackgrounds()
                carry3?.setBackgroundResource(R.drawable.question_active)
                activeAnswer = carry3
            }

            // Returns at once if this mode is already active, so the board is not rebuilt and the
            // current round is kept. digits and the range must be set before setupBoard, because
            // setupBoard and startNewRound read them; the highlight is applied after the rebuild.
            R.id.iv_unit -> {
                if (maxNumber == 9) return

                resetDigitBackgrounds()
                minNumber = 1
                maxNumber = 9
                digits = 1
                setupBoard()
                ivUnit.setBackgroundResource(R.drawable.back_red_nine)
            }

            R.id.iv_ten -> {
                if (maxNumber == 99) return

                resetDigitBackgrounds()
                minNumber = 10
                maxNumber = 99
                digits = 2
                setupBoard()
                ivTen.setBackgroundResource(R.drawable.back_red_nine)
            }

            R.id.iv_hundred -> {
                if (maxNumber == 999) return

                resetDigitBackgrounds()
                minNumber = 100
                maxNumber = 999
                digits = 3
                setupBoard()
                ivHundred.setBackgroundResource(R.drawable.back_red_nine)
            }

            R.id.iv_thousand -> {
                if (maxNumber == 9999) return

                resetDigitBackgrounds()
                minNumber = 1000
                maxNumber = 9999
                digits = 4
                setupBoard()
                ivThousand.setBackgroundResource(R.drawable.back_red_nine)
            }

            // Starts a new round on the same board without touching the score.
            R.id.iv_newgame -> {
                startNewRound()
            }
        }
    }

    /**
     * Sets up the fixed part of the screen once: keypad, mode buttons, score views, ads, sound and
     * exit dialog. The board itself is built later by setupBoard.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_math_add)

        appObject = applicationContext as MainTTSApplication

        mConfig = DigitDrawables()

        aniBounce = AnimationUtils.loadAnimation(applicationContext, R.anim.bounce)
        aniBounce.setAnimationListener(this)

        screenWidth = this.resources.displayMetrics.widthPixels

        // The board may take 95% of the screen width: 1080 - 1080 * 0.05 = 1026 pixels.
        val percent = 0.05
        val squareSide = screenWidth - screenWidth * percent
        squareSize = squareSide.toInt()

        llSquare = findViewById(R.id.ll_square)
        llAds = findViewById(R.id.ll_ads)

        ivKey0 = findViewById(R.id.digit_0)
        ivKey1 = findViewById(R.id.digit_1)
        ivKey2 = findViewById(R.id.digit_2)
        ivKey3 = findViewById(R.id.digit_3)
        ivKey4 = findViewById(R.id.digit_4)
        ivKey5 = findViewById(R.id.digit_5)
        ivKey6 = findViewById(R.id.digit_6)
        ivKey7 = findViewById(R.id.digit_7)
        ivKey8 = findViewById(R.id.digit_8)
        ivKey9 = findViewById(R.id.digit_9)

        ivUnit = findViewById(R.id.iv_unit)

        // digits starts at 1, so the unit mode button is highlighted at launch to match the first
        // board.
        if (digits == 1) {
            ivUnit.setBackgroundResource(R.drawable.back_red_nine)
        }

        ivTen = findViewById(R.id.iv_ten)
        ivHundred = findViewById(R.id.iv_hundred)
        ivThousand = findViewById(R.id.iv_thousand)

        tvTrue = findViewById(R.id.tv_true_count)
        tvFalse = findViewById(R.id.tv_false_count)

        ivThumbUp = findViewById(R.id.iv_thumbup)
        ivThumbDown = findViewById(R.id.iv_thumbdown)

        ivKey0.setOnClickListener(this)
        ivKey1.setOnClickListener(this)
        ivKey2.setOnClickListener(this)
        ivKey3.setOnClickListener(this)
        ivKey4.setOnClickListener(this)
        ivKey5.setOnClickListener(this)
        ivKey6.setOnClickListener(this)
        ivKey7.setOnClickListener(this)
        ivKey8.setOnClickListener(this)
        ivKey9.setOnClickListener(this)
        ivUnit.setOnClickListener(this)
        ivTen.setOnClickListener(this)
        ivHundred.setOnClickListener(this)
        ivThousand.setOnClickListener(this)


        // The activity is passed twice; it also implements ExitDialogListener, whose methods
        // appear above.
        dlgClose = ExitDialog(this, this)


        // The exit dialog ad and the banner are both loaded only when appObject.premiumUnlocked is
        // true; otherwise adBanner stays null and the lifecycle methods skip it through the safe
        // call.
        if (appObject.premiumUnlocked) {
            dlgClose.loadAd()

        }


        if (appObject.premiumUnlocked) {
            adBanner = AdBanner(this@MainActivityAddTHHTU, false)
            llAds.addView(adBanner!!.view)
        }

        soundPlayer = SoundPlayer(this)

        // The board is sized from llSquare, so wait until it has been laid out
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            // setupBoard also starts the first round, so no problem appears until this runs.
            override fun run() {
                setupBoard()
            }
        }, 100)

    }

    override fun onAnimationStart(animation: Animation) {
    }

    /**
     * Because aniBounce is shared, the end callback clears it from both thumbs, whichever one was
     * bouncing.
     */
    override fun onAnimationEnd(animation: Animation) {
        this.ivThumbDown.setAnimation(null)
        this.ivThumbUp.setAnimation(null)
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    /**
     * Releases the banner and the sound player before the activity is torn down.
     */
    public override fun onDestroy() {
        adBanner?.destroy()
        soundPlayer.release()
        super.onDestroy()
    }

    /**
     * Pauses the banner along with the activity; onResume resumes it.
     */
    public override fun onPause() {
        adBanner?.pause()
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        // Resume the AdView.
        adBanner?.resume()
    }
}
