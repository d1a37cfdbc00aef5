/*
 * Runs a column-subtraction drill for children: a keypad of digit images fills answer and borrow
 * slots on a board whose layout depends on the chosen level (one, two or three digits, switched by
 * the tabs). onCreate binds the fixed views and defers inflateSquare, which inflates the level's
 * board, rebinds its views and calls newQuestion. newQuestion resets the board through resetBoard,
 * draws two random operands whose difference is never negative and works out which borrow digits
 * the board should expect. Each keypad press goes through onDigitChosen into checkAnswer, which
 * scores only once every required slot is filled and every borrow digit matches. The level, bound,
 * expected/borrow digit and roundActive fields carry the state these calls share.
 */
package com.belveren.realmathforkids

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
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
import d.d.a.d
import kotlin.random.Random

/**
 * Acts as its own click, dialog and animation listener, so onClick dispatches by view id for
 * keypad, slots, tabs and the new-game button, and one listener instance serves the shared bounce
 * animation.
 */
class MainActivitySubTHHTU : AppCompatActivity(), View.OnClickListener, DialogCallback, Animation.AnimationListener {
    private lateinit var app: MainTTSApplication
    private lateinit var mConfig: DigitDrawables
    private lateinit var exitDialog: ExitDialog
    private var adBanner: AdBanner? = null

    /**
     * Slot that the next keypad digit is written into; newQuestion preselects the units answer
     * slot, and tapping a slot or borrow box moves it. It is null until the first board is built,
     * and onDigitChosen ignores presses while it is null.
     */
    private var selectedAnswer: ImageView? = null

    private lateinit var soundPlayer: SoundPlayer
    private lateinit var aniBounce: Animation

    private lateinit var ivR1No1: ImageView
    private lateinit var ivR1No2: ImageView
    private lateinit var ivR1No3: ImageView
    private lateinit var ivR1No4: ImageView
    private lateinit var ivR2No1: ImageView
    private lateinit var ivR2No2: ImageView
    private lateinit var ivR2No3: ImageView
    private lateinit var ivR2No4: ImageView
    /**
     * Borrow boxes are nullable and reached with safe calls, so a board layout without one of
     * these ids just skips it. Their numbers follow the row digits: No1 sits over the leftmost
     * column, and No2R2 is the second rewrite of the No2 column, used when that column lends
     * twice.
     */
    private var ivNo1R1Borrow1: ImageView? = null
    private var ivNo2R1Borrow1: ImageView? = null
    private var ivNo3R1Borrow1: ImageView? = null
    private var ivNo2R2Borrow1: ImageView? = null
    private lateinit var llSquare: LinearLayout
    private lateinit var llAds: LinearLayout
    private lateinit var ivAns2: ImageView
    private lateinit var ivAns3: ImageView
    private lateinit var ivAns4: ImageView
    private lateinit var ivAns5: ImageView
    private lateinit var ivKey16: ImageView
    private lateinit var ivKey17: ImageView
    private lateinit var ivKey18: ImageView
    private lateinit var ivKey19: ImageView
    private lateinit var ivKey13: ImageView
    private lateinit var ivKey14: ImageView
    private lateinit var ivKey15: ImageView
    private lateinit var ivKey10: ImageView
    private lateinit var ivKey11: ImageView
    private lateinit var ivKey12: ImageView
    private lateinit var ivKey7: ImageView
    private lateinit var ivKey8: ImageView
    private lateinit var ivKey9: ImageView
    private lateinit var ivKey4: ImageView
    private lateinit var ivKey5: ImageView
    private lateinit var ivKey6: ImageView
    private lateinit var ivKey1: ImageView
    private lateinit var ivKey2: ImageView
    private lateinit var ivKey3: ImageView
    private lateinit var ivKey0: ImageView
    private lateinit var ivRow1Obj1: ImageView
    private lateinit var ivRow1Obj2: ImageView
    private lateinit var ivRow1Obj3: ImageView
    private lateinit var ivRow1Obj4: ImageView
    private lateinit var ivRow1Obj5: ImageView
    private lateinit var ivRow1Obj6: ImageView
    private lateinit var ivRow1Obj7: ImageView
    private lateinit var ivRow1Obj8: ImageView
    private lateinit var ivRow1Obj9: ImageView
    private lateinit var ivRow2Obj1: ImageView
    private lateinit var ivRow2Obj2: ImageView
    private lateinit var ivRow2Obj3: ImageView
    private lateinit var ivRow2Obj4: ImageView
    private lateinit var ivRow2Obj5: ImageView
    private lateinit var ivRow2Obj6: ImageView
    private lateinit var ivRow2Obj7: ImageView
    private lateinit var ivRow2Obj8: ImageView
    private lateinit var ivRow2Obj9: ImageView

    private lateinit var ivUnit: ImageView
    private lateinit var ivTen: ImageView
    private lateinit var ivHundred: ImageView
    private lateinit var ivThousand: ImageView

    private lateinit var ivNewGame: ImageView
    private lateinit var tvTrue: TextView
    private lateinit var tvFalse: TextView
    private lateinit var ivThumbUp: ImageView
    private lateinit var ivThumbDown: ImageView

    /**
     * squareSize is 95% of the screen width, computed once in onCreate and later capped by the
     * container's size in inflateSquare.
     */
    private var screenWidth = 0
    private var squareSize = 0

    /**
     * The first operand is drawn from midBound..highBound and the second from lowBound..midBound;
     * the tabs set low/mid/high to 1/5/9, 10/20/99 or 100/200/999.
     */
    private var lowBound = 1
    private var highBound = 9
    private var midBound = 5

    /**
     * Number of digit columns on the board, set to 1 to 3 by the tabs; it picks the layout, which
     * views get bound and how checkAnswer reads the answer.
     */
    private var level = 1
    /**
     * answer is operand1 minus operand2 for the current round; the two counters keep totals across
     * rounds and levels, since resetBoard leaves them alone.
     */
    private var answer = 0
    private var trueCount = 0
    private var falseCount = 0

    /**
     * Expected and entered borrow digits share one numbering: 1 is ivNo1R1Borrow1 over the
     * leftmost column, 2 is ivNo2R1Borrow1, 3 is ivNo3R1Borrow1 and 4 is ivNo2R2Borrow1. Boxes a
     * question does not need stay 0 on both sides, so they compare equal in checkAnswer.
     */
    private var expectedDigit1 = 0
    private var expectedDigit2 = 0
    private var expectedDigit3 = 0
    private var expectedDigit4 = 0
    private var borrowDigit1 = 0
    private var borrowDigit2 = 0
    private var borrowDigit3 = 0
    private var borrowDigit4 = 0
    /**
     * hasBorrow turns on the borrow-digit checks in checkAnswer; roundActive is set by resetBoard
     * and cleared after a correct answer, and while it is false all keypad input is dropped.
     */
    private var hasBorrow = false
    private var roundActive = false

    /**
     * Reloads the exit dialog's ad after it closes, but only when premiumUnlocked is set, the same
     * check onCreate uses before the first load.
     */
    override fun onDialogDismissed() {
        if (app.premiumUnlocked) exitDialog.loadAd()
    }

    override fun onExitConfirmed() { finish() }

    override fun onClick(view: View) {
        val id = view.id
        when (id) {
            // The digit comes from the pressed key's tag, not its id, so all 20 keys share one
            // handler. A borrowed column value such as 12 must arrive as a single key's tag,
            // because each press replaces the slot's tag rather than appending to it.
            R.id.digit_0, R.id.digit_1, R.id.digit_2,
            R.id.digit_3, R.id.digit_4, R.id.digit_5,
            R.id.digit_6, R.id.digit_7, R.id.digit_8,
            R.id.digit_9, R.id.digit_10,
            R.id.digit_11, R.id.digit_12, R.id.digit_13,
            R.id.digit_14, R.id.digit_15, R.id.digit_16,
            R.id.digit_17, R.id.digit_18, R.id.digit_19 -> { onDigitChosen(view); return }
            // clearHighlight leaves only the tapped slot marked, and that slot becomes the target
            // of the next digit, so a filled slot can be typed over.
            R.id.iv_ans2  -> { clearHighlight(); ivAns2.setBackgroundResource(R.drawable.question_active); selectedAnswer = ivAns2; return }
            R.id.iv_ans3  -> { clearHighlight(); ivAns3.setBackgroundResource(R.drawable.question_active); selectedAnswer = ivAns3; return }
            R.id.iv_ans4  -> { clearHighlight(); ivAns4.setBackgroundResource(R.drawable.question_active); selectedAnswer = ivAns4; return }
            R.id.iv_ans5  -> { clearHighlight(); ivAns5.setBackgroundResource(R.drawable.question_active); selectedAnswer = ivAns5; return }
            R.id.iv_newgame -> { newQuestion(); return }
            // Tapping a borrow box selects it and crosses out the digit it rewrites, as on paper;
            // the "X" tag stops a second tap from drawing another cross on top.
            R.id.iv_no1_r1_borrow1 -> {
                clearHighlight(); ivNo1R1Borrow1?.setBackgroundResource(R.drawable.question_active)
                selectedAnswer = ivNo1R1Borrow1
                if (ivR1No1.tag.toString() != "X") markCross(ivR1No1)
                return
            }
            R.id.iv_no2_r1_borrow1 -> {
                clearHighlight(); ivNo2R1Borrow1?.setBackgroundResource(R.drawable.question_active)
                selectedAnswer = ivNo2R1Borrow1
                if (ivR1No2.tag.toString() != "X") markCross(ivR1No2)
                return
            }
            // The second rewrite of the middle column crosses out the first rewrite in
            // ivNo2R1Borrow1 rather than a printed digit, since that rewritten value is the one
            // lending again.
            R.id.iv_no2_r2_borrow1 -> {
                clearHighlight(); ivNo2R2Borrow1?.setBackgroundResource(R.drawable.question_active)
                selectedAnswer = ivNo2R2Borrow1
                if (ivNo2R1Borrow1?.tag.toString() != "X") markCross(ivNo2R1Borrow1!!)
                return
            }
            R.id.iv_no3_r1_borrow1 -> {
                clearHighlight(); ivNo3R1Borrow1?.setBackgroundResource(R.drawable.question_active)
                selectedAnswer = ivNo3R1Borrow1
                if (ivR1No3.tag.toString() != "X") markCross(ivR1No3)
                return
            }
            // Tapping the tab of the current level returns early and keeps the question in
            // progress; otherwise the bounds and level change and inflateSquare rebuilds the board
            // before the chosen tab is repainted.
            R.id.iv_unit    -> { if (highBound == 9)    return; resetTabs(); lowBound = 1;   highBound = 9;   midBound = 5;   level = 1; inflateSquare(); ivUnit.setBackgroundResource(R.drawable.back_red_nine);    return }
            R.id.iv_ten     -> { if (highBound == 99)   return; resetTabs(); lowBound = 10;  highBound = 99;  midBound = 20;  level = 2; inflateSquare(); ivTen.setBackgroundResource(R.drawable.back_red_nine);     return }
            R.id.iv_hundred -> { if (highBound == 999)  return; resetTabs(); lowBound = 100; highBound = 999; midBound = 200; level = 3; inflateSquare(); ivHundred.setBackgroundResource(R.drawable.back_red_nine)
                             return }
            // The thousands tab does not change level here; it opens ActivityUse with a LEVEL
            // extra of 0.
            R.id.iv_thousand -> {
                // Launch ActivityUse at LEVEL 0
                val intent = Intent(this, ActivityUse::class.java); intent.putExtra("LEVEL", 0)
                startActivity(intent); return
            }
            else -> return
        }
    }

    // ── Build the game board dynamically ────────────────────────────────

    private fun inflateSquare() {
        // The board is a square no larger than the container's width or height
        var viewWidth = if (squareSize > llSquare.getWidth()) llSquare.getWidth() else squareSize
        // Example: squareSize 1026 in a 1080x900 container gives a 900-pixel board. Width and
        // height read 0 until the container has been laid out, which is why onCreate defers the
        // first call.
        if (viewWidth > llSquare.getHeight()) viewWidth = llSquare.getHeight()
        val inflater = LayoutInflater.from(this)
        val squareParentParam = LinearLayout.LayoutParams(viewWidth, viewWidth)
        var squareParent: View? = null
        // A level outside 1 to 4 leaves squareParent null, and the !! below then throws.
        when (level) {
            1 -> squareParent = inflater.inflate(R.layout.activity_main_sub_unit, null)
            2 -> squareParent = inflater.inflate(R.layout.activity_main_sub_tens, null)
            3 -> squareParent = inflater.inflate(R.layout.activity_main_sub_hundred, null)
            4 -> squareParent = inflater.inflate(R.layout.activity_main_add_thousand, null)
            else -> {
            }
        }
        squareParent!!.layoutParams = squareParentParam
        // The old board is removed before the new one is added, so the findViewById calls below
        // resolve to the freshly inflated views. Every field must be rebound after each level
        // change, or it would keep pointing at the detached board.
        llSquare.removeAllViews()
        llSquare.addView(squareParent)

        ivNewGame = findViewById(R.id.iv_newgame)
        ivNewGame.setOnClickListener(this)

        ivR1No1 = findViewById(R.id.iv_r1_no1)
        ivR2No1 = findViewById(R.id.iv_r2_no1)
        ivAns2 = findViewById(R.id.iv_ans2)
        ivAns2.setOnClickListener(this)
        // Only the views the level's layout uses are bound; the lateinit fields for higher columns
        // stay unbound on a first level-1 board, so clearHighlight and resetBoard test level
        // before touching them.
        if (level == 1) {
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
        if (level >= 2) {
            ivR1No2 = findViewById(R.id.iv_r1_no2)
            ivR2No2 = findViewById(R.id.iv_r2_no2)
            ivAns3 = findViewById(R.id.iv_ans3)
            ivNo1R1Borrow1 = findViewById<ImageView>(R.id.iv_no1_r1_borrow1)
            ivNo2R1Borrow1 = findViewById<ImageView>(R.id.iv_no2_r1_borrow1)
            ivAns3.setOnClickListener(this)
            ivNo1R1Borrow1?.setOnClickListener(this)
            ivNo2R1Borrow1?.setOnClickListener(this)
        }
        if (level >= 3) {
            ivR1No3 = findViewById(R.id.iv_r1_no3)
            ivR2No3 = findViewById(R.id.iv_r2_no3)
            ivAns4 = findViewById(R.id.iv_ans4)
            ivNo3R1Borrow1 = findViewById<ImageView>(R.id.iv_no3_r1_borrow1)
            ivNo2R2Borrow1 = findViewById<ImageView>(R.id.iv_no2_r2_borrow1)
            ivAns4.setOnClickListener(this)
            ivNo3R1Borrow1?.setOnClickListener(this)
            ivNo2R2Borrow1?.setOnClickListener(this)
        }
        if (level == 4) {
            ivR1No4 = findViewById(R.id.iv_r1_no4)
            ivR2No4 = findViewById(R.id.iv_r2_no4)
            ivAns5 = findViewById(R.id.iv_ans5)
            ivAns5.setOnClickListener(this)
        }
        // Set up first question
        newQuestion()
    }

    /**
     * Returns a value from min to max - 2 inclusive, so callers pass their upper limit plus 2.
     * Example: randInt(5, 11) is nextInt(5) + 5, giving 5..9. max must exceed min + 1, or nextInt
     * throws.
     */
    private fun randInt(min: Int, max: Int): Int {
        return Random.nextInt(max - (min + 1)) + min
    }

    /**
     * Writes the pressed key's digit into the selected slot, both as an image from mConfig and as
     * the tag that checkAnswer reads. It records the digit as a borrow digit when the slot is a
     * borrow box, then re-checks the answer.
     */
    private fun onDigitChosen(view: View) {
        if (!roundActive) return
        val selected = selectedAnswer ?: return

        val digit = view.tag.toString()
        val drawable = mConfig.resourceFor(digit)
        selected.setImageResource(drawable)
        selected.tag = digit

        // Compared by reference with the borrow boxes; answer slots match no branch and only keep
        // their tag.
        when (selected) {
            ivNo1R1Borrow1 -> borrowDigit1 = digit.toInt()
            ivNo2R1Borrow1 -> borrowDigit2 = digit.toInt()
            ivNo2R2Borrow1 -> borrowDigit4 = digit.toInt()
            ivNo3R1Borrow1 -> borrowDigit3 = digit.toInt()
        }
        checkAnswer()
    }

    /**
     * Draws a cross over the image of the given view and tags it with "X".
     */
    private fun markCross(image: ImageView) {
        // The cast requires the view to be showing a BitmapDrawable. Canvas needs a mutable
        // bitmap, so the current image is copied with isMutable true before the cross is drawn
        // onto it.
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val crossedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val p = Paint()
        p.isAntiAlias = true
        val c = Canvas(crossedBitmap)
        val overlayBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.cross)
        // Centres the cross: a 120-pixel-wide digit with an 80-pixel-wide cross gives a left edge
        // of 60 - 40 = 20.
        val centerX = c.width / 2 - overlayBitmap.width / 2
        val centerY = c.height / 2 - overlayBitmap.height / 2
        c.drawBitmap(overlayBitmap, centerX.toFloat(), centerY.toFloat(), p)
        image.setImageBitmap(crossedBitmap)
        image.invalidate()
        // Just set so we know already canceled
        image.tag = "X"
    }

    /**
     * Resets the slots, draws the operands for the current bounds, shows each digit and sets up
     * any borrow boxes with their expected values, then highlights the slot that takes the first
     * digit. The current level's views must already be bound by inflateSquare.
     */
    private fun newQuestion() {
        app.adManager?.attach(this)
        var operand1: Int
        var operand2: Int
        resetBoard()
        // It is from higher minus lower to avoid -ve result
        operand1 = randInt(midBound, highBound + 2)
        operand2 = randInt(lowBound, midBound + 2)
        answer = operand1 - operand2
        // Split each operand into its digits
        val strOp1 = operand1.toString()
        val strOp2 = operand2.toString()
        // A single digit needs no split; the answer goes into ivAns2, and drawBalls pictures the
        // subtraction.
        if (level == 1) {
            var row1No1 = strOp1.substring(0).toInt()
            var row2No1 = strOp2.substring(0).toInt()
            ivR1No1.setImageResource(mConfig.resourceFor(row1No1.toString())); ivR2No1.setImageResource(mConfig.resourceFor(row2No1.toString()))
            ivAns2.tag = "?"
            selectedAnswer = ivAns2
            drawBalls(operand1, operand2)
        }
        if (level == 2) {
            // Digits are cut from the decimal string: for 52, substring(0, 1) is the tens 5 and
            // substring(1) is the units 2.
            val row1No2 = strOp1.substring(1).toInt()
            val row2No2 = strOp2.substring(1).toInt()
            val row1No1 = strOp1.substring(0, 1).toInt()
            val row2No1 = strOp2.substring(0, 1).toInt()

            // We need Borrow
            if (row1No2 < row2No2) {
                // Example 52 - 27: 2 < 7, so the tens box expects 4 and the units box 12, giving
                // 12 - 7 = 5 and 4 - 2 = 2, so 25.
                ivNo1R1Borrow1?.setImageResource(R.drawable.ic_question); ivNo2R1Borrow1?.setImageResource(R.drawable.ic_question)
                ivNo1R1Borrow1?.tag = "?";    ivNo2R1Borrow1?.tag = "?"
                ivNo1R1Borrow1?.visibility = View.VISIBLE; ivNo2R1Borrow1?.visibility = View.VISIBLE
                expectedDigit1 = row1No1 - 1
                expectedDigit2 = row1No2 + 10
                hasBorrow = true
            }

            // Set result and clear tag for detection
            ivR1No1.setImageResource(mConfig.resourceFor(row1No1.toString())); ivR1No2.setImageResource(mConfig.resourceFor(row1No2.toString()))
            ivR2No1.setImageResource(mConfig.resourceFor(row2No1.toString())); ivR2No2.setImageResource(mConfig.resourceFor(row2No2.toString()))
            // Empty tags re-arm the crossing in onClick, and the new images replace any crossed
            // bitmap left from the previous round.
            ivR1No1.tag = "";    ivR1No2.tag = ""; ivR2No1.tag = ""; ivR2No2.tag = ""
            ivAns2.tag = "?"; ivAns3.tag = "?"
            // The units answer slot is preselected, so input starts from the right, as in written
            // subtraction.
            selectedAnswer = ivAns3
        }
        if (level == 3) {
            // No1 is the hundreds digit, No2 the tens and No3 the units.
            val row1No3 = strOp1.substring(2).toInt()
            val row2No3 = strOp2.substring(2).toInt()
            val row1No2 = strOp1.substring(1, 2).toInt()
            val row2No2 = strOp2.substring(1, 2).toInt()
            val row1No1 = strOp1.substring(0, 1).toInt()
            val row2No1 = strOp2.substring(0, 1).toInt()

            // Borrow needed for the units and again for the tens
            if (row1No3 < row2No3 && row1No2 < row2No2 || row1No3 < row2No3 && row1No2 - 1 < row2No2) {
                // Covers a units borrow where the top tens digit, after lending one, is smaller
                // than the bottom tens digit, so the tens column must borrow from the hundreds as
                // well; the two alternatives reduce to row1No2 <= row2No2. ivNo2R2Borrow1 is not
                // shown yet; checkAnswer reveals it once a digit is entered and expectedDigit4 is
                // positive.
                ivNo1R1Borrow1?.setImageResource(R.drawable.ic_question); ivNo2R1Borrow1?.setImageResource(R.drawable.ic_question)
                ivNo2R2Borrow1?.setImageResource(R.drawable.ic_question); ivNo3R1Borrow1?.setImageResource(R.drawable.ic_question)
                ivNo1R1Borrow1?.tag = "?";    ivNo2R1Borrow1?.tag = "?"
                ivNo2R2Borrow1?.tag = "?";    ivNo3R1Borrow1?.tag = "?"
                ivNo2R1Borrow1?.visibility = View.VISIBLE;    ivNo3R1Borrow1?.visibility = View.VISIBLE

                val borrow = row1No2 - 1
                val needOuterBorrow = row1No3 < row2No3 && row1No2 <= row2No2
                // Example 432 - 158: units 2 < 8 and tens 3 <= 5, and borrow is 2, so the boxes
                // expect hundreds 3, tens 2 then 12, and units 12; 12 - 8 = 4, 12 - 5 = 7 and 3 -
                // 1 = 2 give 274.
                if (needOuterBorrow && borrow >= 0) {
                    // The tens digit lends one to the units, then borrows from the hundreds
                    ivNo1R1Borrow1?.visibility = View.VISIBLE
                    expectedDigit1 = row1No1 - 1
                    expectedDigit2 = borrow
                    expectedDigit4 = borrow + 10
                } else if (needOuterBorrow) {
                    // The tens digit is 0, so it becomes 9 after borrowing from the hundreds
                    ivNo1R1Borrow1?.visibility = View.VISIBLE
                    // Example 402 - 158: the tens 0 cannot lend, so the hundreds box expects 3,
                    // the first tens box 9 and the units box 12, while the second tens box stays
                    // hidden with expectedDigit4 at 0; 12 - 8 = 4, 9 - 5 = 4 and 3 - 1 = 2 give
                    // 244.
                    ivNo2R2Borrow1?.visibility = View.INVISIBLE
                    expectedDigit1 = row1No1 - 1
                    expectedDigit2 = 9
                    expectedDigit4 = 0
                } else {
                    ivNo1R1Borrow1?.visibility = View.INVISIBLE
                    expectedDigit1 = row1No1 - 1
                    expectedDigit2 = borrow
                    expectedDigit4 = borrow + 10
                }
                // The units column gains ten in every double-borrow case.
                expectedDigit3 = row1No3 + 10
                hasBorrow = true
            } else if (row1No3 < row2No3) {
                ivNo2R1Borrow1?.setImageResource(R.drawable.ic_question); ivNo3R1Borrow1?.setImageResource(R.drawable.ic_question)
                ivNo2R1Borrow1?.tag = "?";    ivNo3R1Borrow1?.tag = "?"
                ivNo2R1Borrow1?.visibility = View.VISIBLE; ivNo3R1Borrow1?.visibility = View.VISIBLE
                expectedDigit2 = row1No2 - 1
                expectedDigit3 = row1No3 + 10
                hasBorrow = true
            } else if (row1No2 < row2No2) {
                ivNo1R1Borrow1?.setImageResource(R.drawable.ic_question); ivNo2R1Borrow1?.setImageResource(R.drawable.ic_question)
                ivNo1R1Borrow1?.tag = "?";    ivNo2R1Borrow1?.tag = "?"
                ivNo1R1Borrow1?.visibility = View.VISIBLE; ivNo2R1Borrow1?.visibility = View.VISIBLE
                expectedDigit1 = row1No1 - 1
                expectedDigit2 = row1No2 + 10
                hasBorrow = true
            }

            // Result
            ivR1No1.setImageResource(mConfig.resourceFor(row1No1.toString())); ivR1No2.setImageResource(mConfig.resourceFor(row1No2.toString())); ivR1No3.setImageResource(mConfig.resourceFor(row1No3.toString()))
            ivR2No1.setImageResource(mConfig.resourceFor(row2No1.toString())); ivR2No2.setImageResource(mConfig.resourceFor(row2No2.toString())); ivR2No3.setImageResource(mConfig.resourceFor(row2No3.toString()))
            ivR1No1.tag = "";    ivR1No2.tag = ""; ivR1No3.tag = ""; ivR2No1.tag = ""; ivR2No2.tag = ""; ivR2No3.tag = ""
            ivAns2.tag = "?"; ivAns3.tag = "?"; ivAns4.tag = "?"
            selectedAnswer = ivAns4
        }
        if (level == 4) {
            val row1No4 = strOp1.substring(3).toInt()
            val row2No4 = strOp2.substring(3).toInt()
            val row1No3 = strOp1.substring(2, 3).toInt()
            val row2No3 = strOp2.substring(2, 3).toInt()
            val row1No2 = strOp1.substring(1, 2).toInt()
            val row2No2 = strOp2.substring(1, 2).toInt()
            val row1No1 = strOp1.substring(0, 1).toInt()
            val row2No1 = strOp2.substring(0, 1).toInt()
            // Set result and clear tag for detection
            ivR1No1.setImageResource(mConfig.resourceFor(row1No1.toString())); ivR1No2.setImageResource(mConfig.resourceFor(row1No2.toString())); ivR1No3.setImageResource(mConfig.resourceFor(row1No3.toString())); ivR1No4.setImageResource(mConfig.resourceFor(row1No4.toString()))
            ivR2No1.setImageResource(mConfig.resourceFor(row2No1.toString())); ivR2No2.setImageResource(mConfig.resourceFor(row2No2.toString())); ivR2No3.setImageResource(mConfig.resourceFor(row2No3.toString())); ivR2No4.setImageResource(mConfig.resourceFor(row2No4.toString()))
            ivAns2.tag = "?"; ivAns3.tag = "?"; ivAns4.tag = "?"; ivAns5.tag = "?"
            selectedAnswer = ivAns5
        }
        // Each level branch above sets selectedAnswer, so the !! holds for levels 1 to 4.
        selectedAnswer!!.setBackgroundResource(R.drawable.question_active)
        updateScoreCount()
    }

    /**
     * Invoked whenever the user picks a digit: once all answer digits (and any
     * required borrow digits) are filled in, builds the answer from the tags
     * and compares it with the expected result.
     */
    private fun checkAnswer() {
        // Returns silently until the round is complete: unfilled slots and wrong borrow digits
        // neither score nor count as errors.
        if (!roundActive) return
        var strAns: String? = null
        if (level == 1) {
            // Answer slots hold "?" until a digit is typed, after which the tag is that digit's
            // string.
            if (ivAns2.tag.toString() != "?") {
                ivAns2.setBackgroundResource(0)
                strAns = ivAns2.tag.toString()
            } else return
        }
        if (level == 2) {
            if (ivAns3.tag.toString() == "?") return
            val userAnsNo1 = ivAns2.tag.toString()
            if (userAnsNo1 == "?") return
            // Borrow 1 is not done yet
            if (hasBorrow) {
                if (userAnsNo1 != "?") {
                    // With a borrow, both borrow boxes must hold the expected values, for example
                    // 4 and 12 for 52 - 27, before the answer is judged.
                    if (expectedDigit1 != borrowDigit1 || expectedDigit2 != borrowDigit2) return
                }
            }
            ivAns2.setBackgroundResource(0);    ivAns3.setBackgroundResource(0)
            strAns = ivAns2.tag.toString() + ivAns3.tag
        }
        if (level == 3) {
            // Reveals the second tens box only for the double borrow with a non-zero tens digit,
            // the one case where expectedDigit4 is positive.
            if (hasBorrow && expectedDigit4 > 0) ivNo2R2Borrow1?.visibility = View.VISIBLE
            if (hasBorrow) {
                val userAnsNo2 = ivAns4.tag.toString()
                // The hundreds box appears once the units answer is in and the first tens and
                // units boxes are right; expectedDigit1 > 0 keeps it hidden for a units-only
                // borrow, where that value is 0.
                if (userAnsNo2 != "?" && expectedDigit2 == borrowDigit2 && expectedDigit3 == borrowDigit3 && expectedDigit1 > 0) ivNo1R1Borrow1?.visibility = View.VISIBLE
            }
            if (ivAns4.tag.toString() == "?") return
            if (ivAns3.tag.toString() == "?") return
            val userAnsNo1 = ivAns2.tag.toString()
            if (userAnsNo1 == "?") return
            if (hasBorrow) {
                // All four borrow values must match; the ones a question does not use are 0 on
                // both sides.
                if (expectedDigit1 != borrowDigit1 || expectedDigit2 != borrowDigit2 || expectedDigit3 != borrowDigit3 || expectedDigit4 != borrowDigit4) return
            }
            ivAns2.setBackgroundResource(0);    ivAns3.setBackgroundResource(0);    ivAns4.setBackgroundResource(0)
            // Digits are joined left to right and then parsed, so a leading zero is accepted: 250
            // - 180 typed as 0, 7, 0 gives "070", which parses to 70.
            strAns = ivAns2.tag.toString() + ivAns3.tag + ivAns4.tag
        }
        if (level == 4) {
            if (ivAns5.tag.toString() == "?") return
            if (ivAns4.tag.toString() == "?") return
            if (ivAns3.tag.toString() == "?") return
            if (ivAns2.tag.toString() == "?") return
            ivAns2.setBackgroundResource(0);    ivAns3.setBackgroundResource(0);    ivAns4.setBackgroundResource(0);    ivAns5.setBackgroundResource(0)
            strAns = ivAns2.tag.toString() + ivAns3.tag + ivAns4.tag + ivAns5.tag
        }

        // A right answer ends the round, and celebrate shakes the new-game button; a wrong one
        // only counts an error and leaves the round open for another try.
        if (strAns!!.toInt() == answer) {
            // Print celebration
            celebrate()
            trueCount++
            soundPlayer.playMatchSound()
            bounceView(ivThumbUp)
            // (Game Over) User has to press the New Game button to continue
            roundActive = false
        } else {
            falseCount++
            soundPlayer.playWrongSound()
            bounceView(ivThumbDown)
        }
        updateScoreCount()
    }

    /**
     * Builds three d instances that differ only in their coloured drawable, gives each the same o
     * and l calls on llSquare, then shakes the new-game button.
     */
    private fun celebrate() {
        var particle = d(this@MainActivitySubTHHTU, 100, R.drawable.ic_partical_yellow, 2000L)
        particle.o(0.2f, 0.1f)
        particle.l(llSquare, 100)
        particle = d(this@MainActivitySubTHHTU, 100, R.drawable.ic_partical_red, 2000L)
        particle.o(0.2f, 0.1f)
        particle.l(llSquare, 100)
        particle = d(this@MainActivitySubTHHTU, 100, R.drawable.ic_partical_green, 2000L)
        particle.o(0.2f, 0.1f)
        particle.l(llSquare, 100)
        shakeNewGameButton()
    }

    /**
     * Removes the active background from every answer and borrow slot the current level binds, so
     * only the slot highlighted next stays marked.
     */
    private fun clearHighlight() {
        ivAns2.setBackgroundResource(0)
        if (level >= 2) {
            ivAns3.setBackgroundResource(0); ivNo1R1Borrow1?.setBackgroundResource(0); ivNo2R1Borrow1?.setBackgroundResource(0)
        }
        if (level >= 3) {
            ivAns4.setBackgroundResource(0); ivNo3R1Borrow1?.setBackgroundResource(0); ivNo2R2Borrow1?.setBackgroundResource(0)
        }
        if (level == 4) ivAns5.setBackgroundResource(0)
    }

    /**
     * Returns every tab to the blue bar colour; onClick then gives the chosen tab the red
     * background.
     */
    private fun resetTabs() {
        ivUnit.setBackgroundColor(ContextCompat.getColor(this, R.color.topBarColorBlue));
        ivTen.setBackgroundColor(ContextCompat.getColor(this, R.color.topBarColorBlue));
        ivHundred.setBackgroundColor(ContextCompat.getColor(this, R.color.topBarColorBlue));
        ivThousand.setBackgroundColor(ContextCompat.getColor(this, R.color.topBarColorBlue))
    }

    /**
     * It removes answers past from user, keeps the cumulative score
     */
    private fun resetBoard() {
        // Answer tags start empty here, and newQuestion sets the ones in play to "?". Borrow boxes
        // are hidden with a "?" tag until newQuestion shows the ones a borrow needs, and
        // roundActive is turned back on for the new round.
        answer = 0;
        expectedDigit1 = 0; expectedDigit2 = 0; expectedDigit3 = 0; expectedDigit4 = 0;
        borrowDigit1 = 0; borrowDigit2 = 0; borrowDigit3 = 0; borrowDigit4 = 0
        hasBorrow = false;    roundActive = true
        ivAns2.setImageResource(R.drawable.ic_question); ivAns2.setBackgroundResource(0); ivAns2.tag = ""
        // Level 1 clears all 18 object images so that balls from the last round do not stay
        // behind.
        if (level == 1) {
            ivRow1Obj1.setImageResource(0); ivRow1Obj2.setImageResource(0)
            ivRow1Obj3.setImageResource(0); ivRow1Obj4.setImageResource(0); ivRow1Obj5.setImageResource(0)
            ivRow1Obj6.setImageResource(0); ivRow1Obj7.setImageResource(0); ivRow1Obj8.setImageResource(0)
            ivRow1Obj9.setImageResource(0); ivRow2Obj1.setImageResource(0)
            ivRow2Obj2.setImageResource(0); ivRow2Obj3.setImageResource(0); ivRow2Obj4.setImageResource(0)
            ivRow2Obj5.setImageResource(0); ivRow2Obj6.setImageResource(0); ivRow2Obj7.setImageResource(0)
            ivRow2Obj8.setImageResource(0); ivRow2Obj9.setImageResource(0)
        }
        if (level >= 2) {
            ivAns3.setImageResource(R.drawable.ic_question)
            ivAns3.setBackgroundResource(0)
            ivAns3.tag = ""
            ivNo1R1Borrow1?.setImageResource(0); ivNo1R1Borrow1?.tag = "?"; ivNo1R1Borrow1?.visibility = View.INVISIBLE
            ivNo2R1Borrow1?.setImageResource(0); ivNo2R1Borrow1?.tag = "?"; ivNo2R1Borrow1?.visibility = View.INVISIBLE
        }
        if (level >= 3) {
            ivAns4.setImageResource(R.drawable.ic_question)
            ivAns4.setBackgroundResource(0)
            ivAns4.tag = ""
            ivNo3R1Borrow1?.setImageResource(0); ivNo3R1Borrow1?.tag = "?"; ivNo3R1Borrow1?.visibility = View.INVISIBLE
            ivNo2R2Borrow1?.setImageResource(0); ivNo2R2Borrow1?.tag = "?"; ivNo2R2Borrow1?.visibility = View.INVISIBLE
        }
        if (level == 4) {
            ivAns5.setImageResource(R.drawable.ic_question)
            ivAns5.setBackgroundResource(0)
            ivAns5.tag = ""
        }
    }

    /**
     * The first op1 objects in the top row get a ball, then the first op2 are overwritten with a
     * crossed ball. Example 7 - 3 shows 7 balls with 3 crossed, leaving 4. Only nine objects
     * exist, matching highBound 9, and the second row is never drawn here.
     */
    private fun drawBalls(op1: Int, op2: Int) {
        // Regardless, at least 1 ball for all
        ivRow1Obj1.setImageResource(R.drawable.ball);
        if (op1 > 1) ivRow1Obj2.setImageResource(R.drawable.ball)
        if (op1 > 2) ivRow1Obj3.setImageResource(R.drawable.ball)
        if (op1 > 3) ivRow1Obj4.setImageResource(R.drawable.ball)
        if (op1 > 4) ivRow1Obj5.setImageResource(R.drawable.ball)
        if (op1 > 5) ivRow1Obj6.setImageResource(R.drawable.ball)
        if (op1 > 6) ivRow1Obj7.setImageResource(R.drawable.ball)
        if (op1 > 7) ivRow1Obj8.setImageResource(R.drawable.ball)
        if (op1 > 8) ivRow1Obj9.setImageResource(R.drawable.ball)
        // Apply the 'minus sign', this shows visually the box crossed, just like draw paper already crossed
        // Regardless, at least 1 ball for all
        ivRow1Obj1.setImageResource(R.drawable.ball_crossed);
        if (op2 > 1) ivRow1Obj2.setImageResource(R.drawable.ball_crossed)
        if (op2 > 2) ivRow1Obj3.setImageResource(R.drawable.ball_crossed)
        if (op2 > 3) ivRow1Obj4.setImageResource(R.drawable.ball_crossed)
        if (op2 > 4) ivRow1Obj5.setImageResource(R.drawable.ball_crossed)
        if (op2 > 5) ivRow1Obj6.setImageResource(R.drawable.ball_crossed)
        if (op2 > 6) ivRow1Obj7.setImageResource(R.drawable.ball_crossed)
        if (op2 > 7) ivRow1Obj8.setImageResource(R.drawable.ball_crossed)
        if (op2 > 8) ivRow1Obj9.setImageResource(R.drawable.ball_crossed)
    }

    private fun shakeNewGameButton() {
        // Swings 10 pixels to either side for 80 ms, reversing on each repeat; 20 repeats mean 21
        // runs, about 1.7 seconds in all.
        val leftShake = TranslateAnimation(-10f, 10f, 0f, 0f);    // new TranslateAnimation(xFrom,xTo, yFrom,yTo)
        leftShake.duration = 80
        leftShake.repeatMode = Animation.REVERSE
        leftShake.repeatCount = 20
        ivNewGame.startAnimation(leftShake)
    }

    /**
     * Invoked WHEN A MATCH OCCURS or NOT
     * Play the default Animation (Bouncing) defined in the XML
     */
    private fun bounceView(view: ImageView?) {
        // aniBounce is shared by both thumbs; onAnimationEnd clears it from both views afterwards.
        view!!.startAnimation(aniBounce)
    }

    /**
     * Until the first answer is scored, both counters are 0 and the text views keep the layout's
     * initial text.
     */
    private fun updateScoreCount() {
        if (trueCount > 0 || falseCount > 0) {
            tvTrue.setText(trueCount.toString())
            tvFalse.setText(falseCount.toString())
        }
    }


    /**
     * Called for the bounce animation, the only one given this listener; clearing both thumbs
     * covers whichever one bounced.
     */
    override fun onAnimationEnd(animation: Animation) {
        ivThumbDown.setAnimation(null)    // Removes residual after animation
        ivThumbUp.setAnimation(null)
    }

    override fun onAnimationRepeat(animation: Animation) {

    }

    override fun onAnimationStart(animation: Animation) {

    }

    /**
     * Releases the banner, if one was created, and the sound player before the activity is torn
     * down.
     */
    override fun onDestroy() {
        adBanner?.destroy()
        soundPlayer.release()
        super.onDestroy()
    }

    /**
     * The banner exists only when premiumUnlocked was set at creation, hence the safe calls here
     * and in onResume.
     */
    override fun onPause() {
        adBanner?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adBanner?.resume()
    }

    /**
     * Binds the views that stay the same across levels: keypad, tabs, score and thumbs. The board
     * itself is built later, because its size depends on the container's measured size.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_math_sub)
        app = getApplicationContext() as MainTTSApplication
        mConfig = DigitDrawables()
        aniBounce = AnimationUtils.loadAnimation(applicationContext, R.anim.bounce) // Load animation once in memory
        aniBounce.setAnimationListener(this)// One listener for all animations

        // Example: a 1080-pixel-wide screen gives 1080 - 54 = 1026.
        screenWidth = resources.displayMetrics.widthPixels
        // Leave 5% of the screen width as margin
        squareSize = (screenWidth - screenWidth * 0.05).toInt()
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
        ivKey10 = findViewById(R.id.digit_10)
        ivKey11 = findViewById(R.id.digit_11)
        ivKey12 = findViewById(R.id.digit_12)
        ivKey13 = findViewById(R.id.digit_13)
        ivKey14 = findViewById(R.id.digit_14)
        ivKey15 = findViewById(R.id.digit_15)
        ivKey16 = findViewById(R.id.digit_16)
        ivKey17 = findViewById(R.id.digit_17)
        ivKey18 = findViewById(R.id.digit_18)
        ivKey19 = findViewById(R.id.digit_19)
        ivUnit = findViewById(R.id.iv_unit)
        // level starts at 1, so the units tab starts highlighted.
        if (level == 1) ivUnit.setBackgroundResource(R.drawable.back_red_nine)
        ivTen = findViewById(R.id.iv_ten)
        ivHundred = findViewById(R.id.iv_hundred)
        ivThousand = findViewById(R.id.iv_thousand)
        tvTrue = findViewById(R.id.tv_true_count)
        tvFalse = findViewById(R.id.tv_false_count)
        ivThumbUp = findViewById(R.id.iv_thumbup)
        ivThumbDown = findViewById(R.id.iv_thumbdown)

        // Register click listeners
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
        ivKey10.setOnClickListener(this)
        ivKey11.setOnClickListener(this)
        ivKey12.setOnClickListener(this)
        ivKey13.setOnClickListener(this)
        ivKey14.setOnClickListener(this)
        ivKey15.setOnClickListener(this)
        ivKey16.setOnClickListener(this)
        ivKey17.setOnClickListener(this)
        ivKey18.setOnClickListener(this)
        ivKey19.setOnClickListener(this)
        ivUnit.setOnClickListener(this)
        ivTen.setOnClickListener(this)
        ivHundred.setOnClickListener(this)
        ivThousand.setOnClickListener(this)

        exitDialog = ExitDialog(this, this)
        if (app.premiumUnlocked) exitDialog.loadAd()
        // The banner is created and added to llAds only when premiumUnlocked is set; otherwise
        // adBanner stays null.
        if (app.premiumUnlocked) {
            adBanner = AdBanner(this, false)
            llAds.addView(adBanner!!.view)
        }
        soundPlayer = SoundPlayer(this)

        // Posted on the main looper with a 100 ms delay, giving llSquare a chance to be laid out
        // and report a non-zero size before inflateSquare reads it.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            // Build the board after a short delay
            inflateSquare()
        }, 100)
    }

    /**
     * Back does not finish the activity directly; leaving goes through the exit dialog and then
     * onExitConfirmed.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Passes the localised yes and no labels and the "EXIT" string to the dialog.
     */
    private fun showExitDialog() {
        exitDialog.show("", "", baseContext.resources.getString(R.string.exitYes), baseContext.resources.getString(R.string.exitNo), "", "EXIT")
    }

    override fun onDialogShown() {

    }

    override fun onDialogCancelled() {

    }
}
