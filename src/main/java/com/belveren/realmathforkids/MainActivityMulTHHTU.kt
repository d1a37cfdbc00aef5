/*
 * Runs a long-multiplication drill. It builds a board for one of three modes, picks random
 * operands, shows them as digit images, and checks the digits a child taps into answer, carry and
 * partial-product slots. onCreate posts buildBoard. buildBoard inflates the mode's layout into
 * squareLayout, binds its slots and calls newProblem. newProblem calls resetBoard, computes the
 * expected digits and tags every slot that needs input with "?". Taps reach onClick, which either
 * selects a slot or passes a key to enterDigit; enterDigit records the digit and calls
 * checkAnswer. The true and false counts carry across problems and modes, while the expected and
 * entered fields are per-problem state cleared by resetBoard.
 */
package com.belveren.realmathforkids

import android.content.Intent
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
 * One instance serves as the listener for every key, slot and tab tap, for the shared bounce
 * animation and for the exit dialog's callbacks.
 */
class MainActivityMulTHHTU : AppCompatActivity(), Animation.AnimationListener, View.OnClickListener, DialogCallback {

    private lateinit var ivNewGame: ImageView
    private lateinit var imageR1No1: ImageView
    private lateinit var imageR2No1: ImageView
    private lateinit var imageR1No2: ImageView
    private lateinit var imageR2No2: ImageView
    private lateinit var ivAns1: ImageView
    private lateinit var ivAns2: ImageView
    private lateinit var ivAns3: ImageView
    private lateinit var ivAns4: ImageView
    /**
     * The slot that receives the next key press. newProblem sets it to the mode's first slot, and
     * onClick moves it when a slot is tapped.
     */
    private var selectedSlot: ImageView? = null
    /**
     * These are nullable rather than lateinit because they exist only in the mode 2 and mode 3
     * layouts. When the board switches to a lower mode, they keep their old references;
     * resetBoard, clearSelection and checkAnswer touch them only under matching digitMode checks.
     */
    private var ivR1Ans1: ImageView? = null
    private var ivR1Ans2: ImageView? = null
    private var ivR1Ans3: ImageView? = null
    private var ivR2Ans1: ImageView? = null
    private var ivR2Ans2: ImageView? = null
    private var ivR2Ans3: ImageView? = null
    private var ivR2Ans4: ImageView? = null
    private var ivCarry1: ImageView? = null
    private var ivCarry2: ImageView? = null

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
    private lateinit var ivUnit: ImageView
    private lateinit var ivTen: ImageView
    private lateinit var ivHundred: ImageView
    private lateinit var ivThousand: ImageView
    private lateinit var trueCountView: TextView
    private lateinit var falseCountView: TextView
    private lateinit var ivThumbUp: ImageView
    private lateinit var ivThumbDown: ImageView

    /**
     * The product i * m for the current problem. checkAnswer compares it with the concatenated
     * answer slots.
     */
    private var correctAnswer = 0
    /**
     * Selects the layout and the rules. 1 is one digit times one digit, 2 is a two-digit number
     * times one digit, and 3 is a two-digit number times a two-digit number.
     */
    private var digitMode = 1
    /**
     * Each expected/entered pair holds one intermediate digit. newProblem fills the expected value
     * and enterDigit fills the entered one. Any pair not needed by the problem stays 0 on both
     * sides, so it always matches.
     */
    private var expectedCarry1 = 0
    private var enteredCarry1 = 0
    private var expectedCarry2 = 0
    private var enteredCarry2 = 0
    private var expectedR1Hundreds = 0
    private var enteredR1Hundreds = 0
    private var expectedR1Tens = 0
    private var enteredR1Tens = 0
    private var expectedR1Units = 0
    private var enteredR1Units = 0
    private var expectedR2Hundreds = 0
    private var enteredR2Hundreds = 0
    private var expectedR2Tens = 0
    private var enteredR2Tens = 0
    private var expectedR2Units = 0
    private var enteredR2Units = 0
    /**
     * newProblem never assigns this, so it stays 0 after resetBoard. The ivR2Ans4 slot it checks
     * is therefore only accepted when a 0 is entered.
     */
    private var expectedR2Extra = 0
    private var enteredR2Extra = 0
    /**
     * Lower bound and maxOperand for the first operand, passed to randomInRange as
     * (multiplierStep, maxOperand + 2). That yields 1..9 in mode 1 and 10..99 in modes 2 and 3.
     */
    private var multiplierStep = 1
    private var maxOperand = 9
    private var trueCount = 0
    private var falseCount = 0
    private var screenWidth = 0
    /**
     * Set when the product has one more digit than the fixed answer slots. ivAns1 is then shown
     * and its digit is prepended to the answer.
     */
    private var hasExtraDigit = false
    /**
     * While true, key presses and answer checks are accepted. resetBoard sets it true and a
     * correct answer sets it false, so a solved problem ignores further keys until a new one
     * starts.
     */
    private var inputLocked = false

    private lateinit var config: DigitDrawables
    private lateinit var bounceAnimation: Animation
    private lateinit var squareLayout: LinearLayout
    private lateinit var adsLayout: LinearLayout
    private lateinit var exitDialog: ExitDialog
    private lateinit var soundPlayer: SoundPlayer
    private var adBanner: AdBanner? = null
    private lateinit var app: MainTTSApplication
    /**
     * Upper bound for the board's side length: 95% of the screen width, computed in onCreate.
     */
    private var squareSize = 0

    // Returns a value from min up to max - 2
    private fun randomInRange(min: Int, max: Int): Int {
        // Random.nextInt(n) yields 0..n-1. For example, randomInRange(1, 11) gives nextInt(9) + 1,
        // which is 1..9, and randomInRange(10, 101) gives nextInt(90) + 10, which is 10..99.
        return (Random.nextInt(max - (min + 1)) + min)
    }

    /**
     * The key's own tag supplies the digit string. It is used both to pick the drawable and as the
     * slot's new tag, which replaces "?" so checkAnswer sees the slot as filled.
     */
    private fun enterDigit(view: View) {
        if (!inputLocked) return
        val slot = selectedSlot ?: return
        val digit = view.tag.toString()
        slot.setImageResource(config.resourceFor(digit))
        slot.tag = digit
        // Each comparison is by view identity, so only the field bound to the selected slot is
        // updated. The main answer slots have no field here; their tags alone carry the digits.
        if (selectedSlot == ivCarry1) { enteredCarry1 = digit.toInt() }
        if (selectedSlot == ivCarry2) { enteredCarry2 = digit.toInt() }
        if (selectedSlot == ivR1Ans1) { enteredR1Hundreds = digit.toInt() }
        if (selectedSlot == ivR1Ans2) { enteredR1Tens = digit.toInt() }
        if (selectedSlot == ivR1Ans3) { enteredR1Units = digit.toInt() }
        if (selectedSlot == ivR2Ans1) { enteredR2Hundreds = digit.toInt() }
        if (selectedSlot == ivR2Ans2) { enteredR2Tens = digit.toInt() }
        if (selectedSlot == ivR2Ans3) { enteredR2Units = digit.toInt() }
        if (selectedSlot == ivR2Ans4) { enteredR2Extra = digit.toInt() }
        checkAnswer()
    }

    /**
     * Returns quietly until every slot required by the mode is filled, so a partial entry is
     * neither counted right nor wrong. Unused slots hold the tag "" from resetBoard, which is not
     * "?", so they pass the emptiness checks.
     */
    private fun checkAnswer() {
        if (!inputLocked) return
        var answer: String? = null

        // Example: 7 × 8 = 56. newProblem showed ivAns1 with hasExtraDigit set. Entering 6 and
        // then 5 builds "5" + "6" = 56, which equals correctAnswer.
        if (digitMode == 1) {
            if (ivAns2.tag.toString() == "?") return
            if (ivAns1.tag.toString() == "?") return
            ivAns1.setBackgroundResource(0)
            ivAns2.setBackgroundResource(0)
            answer = ivAns2.tag.toString()
            if (hasExtraDigit) { answer = ivAns1.tag.toString() + answer }
        }

        if (digitMode == 2) {
            if (ivAns3.tag.toString() == "?") return
            if (ivAns2.tag.toString() == "?") return
            if (ivAns1.tag.toString() == "?") return
            // A wrong carry stops the check without adding to falseCount. When no carry is needed,
            // the tag is "" and both carry values are 0, so this passes.
            if (ivCarry1?.tag.toString() == "?" || enteredCarry1 != expectedCarry1) return
            ivAns1.setBackgroundResource(0)
            ivAns2.setBackgroundResource(0)
            ivAns3.setBackgroundResource(0)
            // Example: 47 × 6 = 282. ivAns1, ivAns2 and ivAns3 hold 2, 8 and 2, and the carry slot
            // must hold 4 (from 7 × 6 = 42) before "282" is compared.
            answer = ivAns2.tag.toString() + ivAns3.tag.toString()
            if (hasExtraDigit) { answer = ivAns1.tag.toString() + answer }
        }

        if (digitMode == 3) {
            // The result is only judged once every partial row and carry is filled in correctly
            if (ivAns4.tag.toString() == "?" || ivAns3.tag.toString() == "?"
                || ivAns2.tag.toString() == "?" || ivAns1.tag.toString() == "?") return
            if (ivR1Ans1?.tag.toString() == "?" || ivR1Ans2?.tag.toString() == "?"
                || ivR1Ans3?.tag.toString() == "?") return
            if (ivR2Ans1?.tag.toString() == "?" || ivR2Ans2?.tag.toString() == "?"
                || ivR2Ans3?.tag.toString() == "?" || ivR2Ans4?.tag.toString() == "?") return
            // Wrong partial-product digits block the final check in the same silent way as a wrong
            // carry.
            if (enteredR1Hundreds != expectedR1Hundreds || enteredR1Tens != expectedR1Tens
                || enteredR1Units != expectedR1Units) return
            if (enteredR2Hundreds != expectedR2Hundreds || enteredR2Tens != expectedR2Tens
                || enteredR2Units != expectedR2Units || enteredR2Extra != expectedR2Extra) return
            if (ivCarry1?.tag.toString() == "?" || enteredCarry1 != expectedCarry1) return
            if (ivCarry2?.tag.toString() == "?" || enteredCarry2 != expectedCarry2) return
            ivAns1.setBackgroundResource(0)
            ivAns2.setBackgroundResource(0)
            ivAns3.setBackgroundResource(0)
            ivAns4.setBackgroundResource(0)
            // Example: 47 × 36 = 1692. The partial rows must be 282 and 141 (with ivR2Ans4 as 0),
            // the carries 4 and 2, and ivAns1 to ivAns4 must read 1, 6, 9 and 2.
            answer = ivAns2.tag.toString() + ivAns3.tag.toString() + ivAns4.tag.toString()
            if (hasExtraDigit) { answer = ivAns1.tag.toString() + answer }
        }

        // On a wrong answer, inputLocked stays true, so the child can overwrite digits and the
        // check runs again on the next key press. Each failed full attempt adds one to falseCount.
        if (answer!!.toInt() == correctAnswer) {
            playParticles()
            trueCount++
            soundPlayer.playMatchSound()
            bounceView(ivThumbUp)
            inputLocked = false
        } else {
            falseCount++
            soundPlayer.playWrongSound()
            bounceView(ivThumbDown)
        }
        updateScore()
    }

    /**
     * Shows the exit dialog with localised yes and no labels. The activity finishes only when the
     * dialog reports onExitConfirmed.
     */
    private fun confirmExit() {
        val yes = baseContext.getResources().getString(R.string.exitYes)
        val no = baseContext.getResources().getString(R.string.exitNo)
        exitDialog.show("", "", yes, no, "", "EXIT")
    }

    /**
     * The side is the smallest of squareSize, the layout's width and its height. For example, 1026
     * against a 1000 × 800 layout gives 800. This relies on squareLayout having been measured,
     * which is why onCreate delays the call.
     */
    private fun buildBoard() {
        val layoutSize = if (squareSize > squareLayout.width) squareLayout.width else squareSize
        val size = if (layoutSize <= squareLayout.height) layoutSize else squareLayout.height
        val inflater = LayoutInflater.from(this)
        val params = LinearLayout.LayoutParams(size, size)

        lateinit var viewUnit: View
        when (digitMode) {
            1 -> { viewUnit = inflater.inflate(R.layout.activity_main_mul_unit, null) }
            2 -> { viewUnit = inflater.inflate(R.layout.activity_main_mul_tens, null) }
            3 -> { viewUnit = inflater.inflate(R.layout.activity_main_mul_tens2digits, null) }
            4 -> { viewUnit = inflater.inflate(R.layout.activity_main_add_thousand, null) }
        }
        viewUnit.layoutParams = params
        // The new layout must be attached before the findViewById calls below, because the
        // activity searches its current view tree. The slots are bound fresh from whatever was
        // just inflated.
        squareLayout.removeAllViews()
        squareLayout.addView(viewUnit)

        ivNewGame = findViewById(R.id.iv_newgame)
        ivNewGame.setOnClickListener(this)
        imageR1No1 = findViewById(R.id.iv_r1_no1)
        imageR2No1 = findViewById(R.id.iv_r2_no1)
        ivAns1 = findViewById(R.id.iv_ans1)
        ivAns2 = findViewById(R.id.iv_ans2)
        ivAns1.setOnClickListener(this)
        ivAns2.setOnClickListener(this)

        // Higher modes add slots on top of the lower ones, so each block adds only the views its
        // layout introduces.
        if (digitMode >= 2) {
            imageR1No2 = findViewById(R.id.iv_r1_no2)
            ivAns3 = findViewById(R.id.iv_ans3)
            ivAns3.setOnClickListener(this)
            ivCarry1 = findViewById(R.id.iv_carryno1)
            ivCarry1?.setOnClickListener(this)
        }

        if (digitMode >= 3) {
            imageR2No2 = findViewById(R.id.iv_r2_no2)
            ivAns4 = findViewById(R.id.iv_ans4)
            ivAns4.setOnClickListener(this)
            ivCarry2 = findViewById(R.id.iv_carryno2)
            ivCarry2?.setOnClickListener(this)
            ivR1Ans1 = findViewById(R.id.iv_r1_ans1)
            ivR1Ans2 = findViewById(R.id.iv_r1_ans2)
            ivR1Ans3 = findViewById(R.id.iv_r1_ans3)
            ivR2Ans1 = findViewById(R.id.iv_r2_ans1)
            ivR2Ans2 = findViewById(R.id.iv_r2_ans2)
            ivR2Ans3 = findViewById(R.id.iv_r2_ans3)
            ivR2Ans4 = findViewById(R.id.iv_r2_ans4)
            ivR1Ans1?.setOnClickListener(this)
            ivR1Ans2?.setOnClickListener(this)
            ivR1Ans3?.setOnClickListener(this)
            ivR2Ans1?.setOnClickListener(this)
            ivR2Ans2?.setOnClickListener(this)
            ivR2Ans3?.setOnClickListener(this)
            ivR2Ans4?.setOnClickListener(this)
        }

        // Each rebuild starts a fresh problem. The mode switches in onClick therefore give an
        // immediate new question.
        newProblem()
    }

    /**
     * resetBoard runs first so that every tag is "" and every expected value is 0. The branches
     * below then mark only the slots this problem needs with "?".
     */
    private fun newProblem() {
        app.adManager?.attach(this)
        resetBoard()
        // In modes 1 and 2 the second operand is always 1..9. In mode 3 both operands are 10..99.
        val i = randomInRange(multiplierStep, maxOperand + 2)
        val m = if (digitMode == 1 || digitMode == 2)
            randomInRange(1, 11)
        else
            randomInRange(multiplierStep, maxOperand + 2)
        correctAnswer = i * m

        val s1 = i.toString()
        val s2 = m.toString()
        val a = correctAnswer.toString()

        if (digitMode == 1) {
            val num1 = s1.substring(0).toInt()
            val num2 = s2.substring(0).toInt()
            imageR1No1.setImageResource(config.resourceFor(num1.toString()))
            imageR2No1.setImageResource(config.resourceFor(num2.toString()))
            ivAns2.tag = "?"
            selectedSlot = ivAns2
            if (a.length > 1) { ivAns1.visibility = View.VISIBLE; ivAns1.tag = "?"; hasExtraDigit = true }
        }

        if (digitMode == 2) {
            // u1 is the units digit and u2 the tens digit of the two-digit operand. u3 is the
            // whole one-digit multiplier, since m is 1..9 here.
            val u1 = s1.substring(1).toInt()
            val u2 = s1.substring(0, 1).toInt()
            val u3 = s2.substring(0, 1).toInt()
            val prod = u1 * u3
            // A carry slot is shown only when the units product reaches 10, and its tens digit is
            // the expected carry. For example, 7 × 6 = 42 expects 4; 3 × 2 = 6 leaves the slot
            // hidden with tag "".
            if (prod >= 10) { ivCarry1?.setImageResource(R.drawable.ic_question); ivCarry1?.tag = "?"; ivCarry1?.visibility = View.VISIBLE; expectedCarry1 = prod.toString().substring(0, 1).toInt() }
            imageR1No1.setImageResource(config.resourceFor(u2.toString()))
            imageR1No2.setImageResource(config.resourceFor(u1.toString()))
            imageR2No1.setImageResource(config.resourceFor(u3.toString()))
            ivAns2.tag = "?"
            ivAns3.tag = "?"
            selectedSlot = ivAns3
            // A product of three digits, such as 47 × 6 = 282, needs the extra leading slot
            // ivAns1.
            if (a.length > 2) { ivAns1.visibility = View.VISIBLE; ivAns1.tag = "?"; hasExtraDigit = true }
        }

        if (digitMode == 3) {
            // u1 and u3 are the units and tens digits of i; u2 and u4 are the units and tens
            // digits of m.
            val u1 = s1.substring(1).toInt()
            val u2 = s2.substring(1).toInt()
            val u3 = s1.substring(0, 1).toInt()
            val u4 = s2.substring(0, 1).toInt()
            val prod1 = u1 * u2
            // Both carries come from the units digit of i: carry1 from u1 × u2 and carry2 from u1
            // × u4. For example, with 47 × 36, 7 × 6 = 42 gives 4 and 7 × 3 = 21 gives 2.
            if (prod1 >= 10) { ivCarry1?.setImageResource(R.drawable.ic_question); ivCarry1?.tag = "?"; ivCarry1?.visibility = View.VISIBLE; expectedCarry1 = prod1.toString().substring(0, 1).toInt() }
            val prod2 = u1 * u4
            if (prod2 >= 10) { ivCarry2?.setImageResource(R.drawable.ic_question); ivCarry2?.tag = "?"; ivCarry2?.visibility = View.VISIBLE; expectedCarry2 = prod2.toString().substring(0, 1).toInt() }
            imageR1No1.setImageResource(config.resourceFor(u3.toString()))
            imageR1No2.setImageResource(config.resourceFor(u1.toString()))
            imageR2No1.setImageResource(config.resourceFor(u4.toString()))
            imageR2No2.setImageResource(config.resourceFor(u2.toString()))
            // Slots always needed in mode 3 get "?" here. ivR1Ans1, ivR2Ans1 and ivAns1 get it
            // only below, when their numbers reach the extra digit.
            ivR1Ans3?.tag = "?"
            ivR1Ans2?.tag = "?"
            ivR2Ans4?.tag = "?"
            ivR2Ans3?.tag = "?"
            ivR2Ans2?.tag = "?"
            ivAns2.tag = "?"
            ivAns3.tag = "?"
            ivAns4.tag = "?"
            selectedSlot = ivR1Ans3
            // Digits of the first partial product (first number times the units digit)
            val r1 = i * u2
            // Since i is at least 10, r1 is either 0 or has two or three digits. The two-digit
            // branch can therefore always read two characters. When r1 is 0, the expected digits
            // stay 0.
            if (r1.toString().length > 2) {
                ivR1Ans1?.visibility = View.VISIBLE
                ivR1Ans1?.tag = "?"
                expectedR1Hundreds = r1.toString().substring(0, 1).toInt()
                expectedR1Tens = r1.toString().substring(1, 2).toInt()
                expectedR1Units = r1.toString().substring(2, 3).toInt()
            } else if (r1 != 0) {
                expectedR1Tens = r1.toString().substring(0, 1).toInt()
                expectedR1Units = r1.toString().substring(1, 2).toInt()
            }
            // Digits of the second partial product (first number times the tens digit)
            val r2 = i * u4
            // Same digit split as r1. For example, 47 × 3 = 141 expects 1, 4 and 1 and reveals
            // ivR2Ans1.
            if (r2.toString().length > 2) {
                ivR2Ans1?.visibility = View.VISIBLE
                ivR2Ans1?.tag = "?"
                expectedR2Hundreds = r2.toString().substring(0, 1).toInt()
                expectedR2Tens = r2.toString().substring(1, 2).toInt()
                expectedR2Units = r2.toString().substring(2, 3).toInt()
            } else if (r2 != 0) {
                expectedR2Tens = r2.toString().substring(0, 1).toInt()
                expectedR2Units = r2.toString().substring(1, 2).toInt()
            }
            if (a.length > 3) { ivAns1.visibility = View.VISIBLE; ivAns1.tag = "?"; hasExtraDigit = true }
        }

        // Highlights the mode's starting slot. That is the units answer slot in modes 1 and 2 and
        // the last digit of the first partial row in mode 3.
        selectedSlot!!.setBackgroundResource(R.drawable.question_active)
        // Runs after every new problem but changes the score text only once something has been
        // judged.
        updateScore()
    }

    /**
     * Reached only from a correct answer. Three d.d.a.d objects are built with the yellow, red and
     * green particle drawables and identical other arguments; o and l are called on each, with
     * squareLayout passed to l. The new-game button then shakes.
     */
    private fun playParticles() {
        val e1 = d.d.a.d(this, 100, R.drawable.ic_partical_yellow, 2000)
        e1.o(0.2f, 0.1f)
        e1.l(squareLayout, 100)
        val e2 = d.d.a.d(this, 100, R.drawable.ic_partical_red, 2000)
        e2.o(0.2f, 0.1f)
        e2.l(squareLayout, 100)
        val e3 = d.d.a.d(this, 100, R.drawable.ic_partical_green, 2000)
        e3.o(0.2f, 0.1f)
        e3.l(squareLayout, 100)
        shakeNewGameButton()
    }

    /**
     * Clears every slot highlight that exists in the current mode, so onClick can highlight
     * exactly one newly chosen slot.
     */
    private fun clearSelection() {
        ivAns1.setBackgroundResource(0)
        ivAns2.setBackgroundResource(0)
        if (digitMode >= 2) { ivAns3.setBackgroundResource(0); ivCarry1?.setBackgroundResource(0) }
        if (digitMode >= 3) {
            ivAns4.setBackgroundResource(0); ivCarry2?.setBackgroundResource(0)
            ivR1Ans1?.setBackgroundResource(0); ivR1Ans2?.setBackgroundResource(0); ivR1Ans3?.setBackgroundResource(0)
            ivR2Ans1?.setBackgroundResource(0); ivR2Ans2?.setBackgroundResource(0); ivR2Ans3?.setBackgroundResource(0); ivR2Ans4?.setBackgroundResource(0)
        }
    }

    /**
     * Paints all four mode tabs blue. The onClick branch that calls this then marks its own tab
     * with the red background.
     */
    private fun resetModeTabs() {
        ivUnit.setBackgroundColor(ContextCompat.getColor(this, R.color.topBarColorBlue))
        ivTen.setBackgroundColor(ContextCompat.getColor(this, R.color.topBarColorBlue))
        ivHundred.setBackgroundColor(ContextCompat.getColor(this, R.color.topBarColorBlue))
        ivThousand.setBackgroundColor(ContextCompat.getColor(this, R.color.topBarColorBlue))
    }

    /**
     * The empty tag is what distinguishes an unused slot from an empty required one ("?").
     * checkAnswer depends on that difference, so newProblem must run its marking after this reset.
     */
    private fun resetBoard() {
        correctAnswer = 0
        hasExtraDigit = false
        inputLocked = true
        expectedCarry1 = 0; enteredCarry1 = 0
        expectedCarry2 = 0; enteredCarry2 = 0
        expectedR1Hundreds = 0; enteredR1Hundreds = 0
        expectedR1Tens = 0; enteredR1Tens = 0
        expectedR1Units = 0; enteredR1Units = 0
        expectedR2Hundreds = 0; enteredR2Hundreds = 0
        expectedR2Tens = 0; enteredR2Tens = 0
        expectedR2Units = 0; enteredR2Units = 0
        expectedR2Extra = 0; enteredR2Extra = 0

        ivAns1.setImageResource(R.drawable.ic_question)
        ivAns2.setImageResource(R.drawable.ic_question)
        ivAns1.visibility = View.INVISIBLE
        ivAns1.setBackgroundResource(0)
        ivAns2.setBackgroundResource(0)
        ivAns1.tag = ""
        ivAns2.tag = ""

        if (digitMode >= 2) {
            ivAns3.setImageResource(R.drawable.ic_question)
            ivAns3.setBackgroundResource(0)
            ivAns3.tag = ""
            // Carry slots lose their image and are hidden, because only problems with a product of
            // 10 or more reveal them.
            ivCarry1?.setImageResource(0)
            ivCarry1?.setBackgroundResource(0)
            ivCarry1?.visibility = View.INVISIBLE
            ivCarry1?.tag = ""
        }

        if (digitMode >= 3) {
            ivAns4.setImageResource(R.drawable.ic_question)
            ivAns4.setBackgroundResource(0)
            ivAns4.tag = ""
            ivCarry2?.setImageResource(0)
            ivCarry2?.setBackgroundResource(0)
            ivCarry2?.visibility = View.INVISIBLE
            ivCarry2?.tag = ""
            // The leading partial-product slots start hidden, like ivAns1, and are shown only for
            // three-digit partial products.
            ivR1Ans1?.visibility = View.INVISIBLE; ivR1Ans1?.setBackgroundResource(0); ivR1Ans1?.setImageResource(R.drawable.ic_question); ivR1Ans1?.tag = ""
            ivR1Ans2?.setBackgroundResource(0); ivR1Ans2?.setImageResource(R.drawable.ic_question); ivR1Ans2?.tag = ""
            ivR1Ans3?.setBackgroundResource(0); ivR1Ans3?.setImageResource(R.drawable.ic_question); ivR1Ans3?.tag = ""
            ivR2Ans1?.visibility = View.INVISIBLE; ivR2Ans1?.setBackgroundResource(0); ivR2Ans1?.setImageResource(R.drawable.ic_question); ivR2Ans1?.tag = ""
            ivR2Ans2?.setBackgroundResource(0); ivR2Ans2?.setImageResource(R.drawable.ic_question); ivR2Ans2?.tag = ""
            ivR2Ans3?.setBackgroundResource(0); ivR2Ans3?.setImageResource(R.drawable.ic_question); ivR2Ans3?.tag = ""
            ivR2Ans4?.setBackgroundResource(0); ivR2Ans4?.setImageResource(R.drawable.ic_question); ivR2Ans4?.tag = ""
        }
    }

    /**
     * Horizontal swing of ±10 px, 80 ms per pass and reversing. The 20 repeats give 21 passes,
     * about 1.7 seconds in total.
     */
    private fun shakeNewGameButton() {
        val anim = TranslateAnimation(-10f, 10f, 0f, 0f)
        anim.duration = 80
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = 20
        ivNewGame.startAnimation(anim)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.digit_0, R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4,
            R.id.digit_5, R.id.digit_6, R.id.digit_7, R.id.digit_8, R.id.digit_9 -> enterDigit(view)
            // The new-game button can start a fresh problem at any time, including before the
            // current one is solved.
            R.id.iv_newgame -> newProblem()
            // Each slot tap moves the single highlight and redirects the following key presses to
            // that slot.
            R.id.iv_ans1 -> { clearSelection(); ivAns1.setBackgroundResource(R.drawable.question_active); selectedSlot = ivAns1 }
            R.id.iv_ans2 -> { clearSelection(); ivAns2.setBackgroundResource(R.drawable.question_active); selectedSlot = ivAns2 }
            R.id.iv_ans3 -> { clearSelection(); ivAns3.setBackgroundResource(R.drawable.question_active); selectedSlot = ivAns3 }
            R.id.iv_ans4 -> { clearSelection(); ivAns4.setBackgroundResource(R.drawable.question_active); selectedSlot = ivAns4 }
            R.id.iv_carryno1 -> { clearSelection(); ivCarry1?.setBackgroundResource(R.drawable.question_active); selectedSlot = ivCarry1 }
            R.id.iv_carryno2 -> { clearSelection(); ivCarry2?.setBackgroundResource(R.drawable.question_active); selectedSlot = ivCarry2 }
            R.id.iv_r1_ans1 -> { clearSelection(); ivR1Ans1?.setBackgroundResource(R.drawable.question_active); selectedSlot = ivR1Ans1 }
            R.id.iv_r1_ans2 -> { clearSelection(); ivR1Ans2?.setBackgroundResource(R.drawable.question_active); selectedSlot = ivR1Ans2 }
            R.id.iv_r1_ans3 -> { clearSelection(); ivR1Ans3?.setBackgroundResource(R.drawable.question_active); selectedSlot = ivR1Ans3 }
            R.id.iv_r2_ans1 -> { clearSelection(); ivR2Ans1?.setBackgroundResource(R.drawable.question_active); selectedSlot = ivR2Ans1 }
            R.id.iv_r2_ans2 -> { clearSelection(); ivR2Ans2?.setBackgroundResource(R.drawable.question_active); selectedSlot = ivR2Ans2 }
            R.id.iv_r2_ans3 -> { clearSelection(); ivR2Ans3?.setBackgroundResource(R.drawable.question_active); selectedSlot = ivR2Ans3 }
            R.id.iv_r2_ans4 -> { clearSelection(); ivR2Ans4?.setBackgroundResource(R.drawable.question_active); selectedSlot = ivR2Ans4 }
            R.id.iv_unit -> {
                // A tap on the tab that is already active is ignored, so the current problem is
                // not discarded.
                if (maxOperand == 9 && digitMode == 1) return
                resetModeTabs(); multiplierStep = 1; maxOperand = 9; digitMode = 1; buildBoard(); ivUnit.setBackgroundResource(R.drawable.back_red_nine)
            }
            R.id.iv_ten -> {
                // Modes 2 and 3 share the same operand bounds, so digitMode alone tells them apart
                // in these guards.
                if (maxOperand == 99 && digitMode == 2) return
                resetModeTabs(); multiplierStep = 10; maxOperand = 99; digitMode = 2; buildBoard(); ivTen.setBackgroundResource(R.drawable.back_red_nine)
            }
            R.id.iv_hundred -> {
                if (maxOperand == 99 && digitMode == 3) return
                resetModeTabs(); multiplierStep = 10; maxOperand = 99; digitMode = 3; buildBoard(); ivHundred.setBackgroundResource(R.drawable.back_red_nine)
            }
            // This tab opens a separate activity with a LEVEL extra of 1 instead of changing this
            // board.
            R.id.iv_thousand -> {
                val intent = Intent(this, ActivityUse::class.java)
                intent.putExtra("LEVEL", 1)
                startActivity(intent)
            }
        }
    }

    /**
     * Until the first judged answer, both count views keep whatever text the layout gives them.
     */
    private fun updateScore() {
        if (trueCount > 0 || falseCount > 0) {
            trueCountView.text = trueCount.toString()
            falseCountView.text = falseCount.toString()
        }
    }

    /**
     * The same Animation object is shared by both thumb icons. onAnimationEnd detaches it from
     * both of them.
     */
    private fun bounceView(view: ImageView) {
        view.startAnimation(bounceAnimation)
    }

    /**
     * The exit dialog's ad is reloaded after a dismissal only when app.premiumUnlocked is true,
     * matching the load in onCreate.
     */
    override fun onDialogDismissed() {
        if (app.premiumUnlocked) exitDialog.loadAd()
    }

    override fun onExitConfirmed() {
        finish()
    }

    /**
     * Clearing the animation from both thumbs lets the next bounceView call start it again on
     * either icon.
     */
    override fun onAnimationEnd(animation: Animation) {
        ivThumbDown.setAnimation(null)
        ivThumbUp.setAnimation(null)
    }

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationStart(animation: Animation) {}

    /**
     * The default back handling is replaced entirely. Leaving the screen goes through the exit
     * dialog and onExitConfirmed.
     */
    override fun onBackPressed() {
        confirmExit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_math_multiply)

        app = applicationContext as MainTTSApplication
        config = DigitDrawables()
        // Registering this activity as the listener is what routes the bounce's end to
        // onAnimationEnd.
        bounceAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.bounce)
        bounceAnimation.setAnimationListener(this)

        screenWidth = resources.displayMetrics.widthPixels
        // For example, a 1080 px wide screen gives 1080 - 54 = 1026. buildBoard later shrinks this
        // to fit the measured layout.
        squareSize = (screenWidth - screenWidth * 0.05).toInt()
        squareLayout = findViewById(R.id.ll_square)
        adsLayout = findViewById(R.id.ll_ads)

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

        // digitMode starts at 1, so the units tab is shown as active from the first frame.
        if (digitMode == 1) { ivUnit.setBackgroundResource(R.drawable.back_red_nine) }

        ivTen = findViewById(R.id.iv_ten)
        ivHundred = findViewById(R.id.iv_hundred)
        ivThousand = findViewById(R.id.iv_thousand)
        trueCountView = findViewById(R.id.tv_true_count)
        falseCountView = findViewById(R.id.tv_false_count)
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

        exitDialog = ExitDialog(this, this)
        if (app.premiumUnlocked) exitDialog.loadAd()

        if (app.premiumUnlocked) {
            // The banner exists only when app.premiumUnlocked is true. The other lifecycle methods
            // therefore use safe calls on adBanner.
            adBanner = AdBanner(this, false)
            adsLayout.addView(adBanner!!.view)
        }

        soundPlayer = SoundPlayer(this)

        // Build the board once the square layout has been measured
        Handler(Looper.getMainLooper()).postDelayed({ buildBoard() }, 100)
    }

    /**
     * Releases the banner and the sound player before the activity itself is torn down.
     */
    override fun onDestroy() {
        adBanner?.destroy()
        soundPlayer.release()
        super.onDestroy()
    }

    /**
     * Pause and resume are forwarded to the banner, when one exists, so it follows the activity's
     * visibility.
     */
    override fun onPause() {
        adBanner?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adBanner?.resume()
    }

    override fun onDialogShown() {}

    override fun onDialogCancelled() {}
}
