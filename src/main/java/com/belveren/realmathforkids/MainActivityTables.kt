/*
 * Shows one addition, multiplication or division table image, picked by the "MODE" intent extra
 * and by the button the user taps. onCreate inflates the layout, attaches the application's ad
 * manager, binds twelve image buttons to this activity as their click listener, and then shows
 * table 1 for the chosen mode. onClick turns the tapped button's tag into an index into the
 * drawable array for that mode. If the mode is null or is not ADD, MUL or DIV in any letter case,
 * no table image is set and taps do nothing.
 */
package com.belveren.realmathforkids

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class MainActivityTables : AppCompatActivity(), View.OnClickListener {

    /**
     * Set once in onCreate. Kotlin's nullable equals returns false for null, so a missing extra
     * falls through to return in both places.
     */
    private var mode: String? = null
    private lateinit var app: MainTTSApplication
    private lateinit var tableImage: ImageView
    private lateinit var tableButton1: ImageView
    private lateinit var tableButton2: ImageView
    private lateinit var tableButton3: ImageView
    private lateinit var tableButton4: ImageView
    private lateinit var tableButton5: ImageView
    private lateinit var tableButton6: ImageView
    private lateinit var tableButton7: ImageView
    private lateinit var tableButton8: ImageView
    private lateinit var tableButton9: ImageView
    private lateinit var tableButton10: ImageView
    private lateinit var tableButton11: ImageView
    private lateinit var tableButton12: ImageView

    /**
     * Entry i is the image for table i + 1. Each array must keep twelve entries in button order,
     * because onClick indexes it by tag minus one.
     */
    private val addImages = intArrayOf(
        R.drawable.tbl_add_1,
        R.drawable.tbl_add_2, R.drawable.tbl_add_3, R.drawable.tbl_add_4, R.drawable.tbl_add_5,
        R.drawable.tbl_add_6,
        R.drawable.tbl_add_7, R.drawable.tbl_add_8, R.drawable.tbl_add_9, R.drawable.tbl_add_10,
        R.drawable.tbl_add_11,
        R.drawable.tbl_add_12
    )

    private val mulImages = intArrayOf(
        R.drawable.tbl_mul_1,
        R.drawable.tbl_mul_2, R.drawable.tbl_mul_3, R.drawable.tbl_mul_4, R.drawable.tbl_mul_5,
        R.drawable.tbl_mul_6,
        R.drawable.tbl_mul_7, R.drawable.tbl_mul_8, R.drawable.tbl_mul_9, R.drawable.tbl_mul_10,
        R.drawable.tbl_mul_11,
        R.drawable.tbl_mul_12
    )


    private val divImages = intArrayOf(
        R.drawable.tbl_div_1,
        R.drawable.tbl_div_2, R.drawable.tbl_div_3, R.drawable.tbl_div_4, R.drawable.tbl_div_5,
        R.drawable.tbl_div_6,
        R.drawable.tbl_div_7, R.drawable.tbl_div_8, R.drawable.tbl_div_9, R.drawable.tbl_div_10,
        R.drawable.tbl_div_11,
        R.drawable.tbl_div_12
    )


    /**
     * The view tags must parse as integers from 1 to 12. For example, a tap on the button tagged
     * "7" gives index 6, and in MUL mode that shows mulImages[6].
     */
    override fun onClick(view: View) {

        // Button tags are 1-based table numbers
        val index = Integer.parseInt(view.tag.toString()) - 1
        val imageRes: Int
        if (mode.equals("ADD", ignoreCase = true)) {
            imageRes = addImages[index]
        } else if (mode.equals("MUL", ignoreCase = true)) {
            imageRes = mulImages[index]
        } else if (mode.equals("DIV", ignoreCase = true)) {
            imageRes = divImages[index]
        } else return

        tableImage.setImageResource(imageRes)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_big_tables)
        app = application as MainTTSApplication
        // Null when the launching intent carries no "MODE" extra.
        mode = intent.getStringExtra("MODE")

        /*****   A D   *****/
        app.adManager?.attach(this)

        /*****   I m a g e   V i e w s   *****/
        tableImage = findViewById(R.id.iv_table)
        tableButton1 = findViewById(R.id.iv_1)
        tableButton2 = findViewById(R.id.iv_2)
        tableButton3 = findViewById(R.id.iv_3)
        tableButton4 = findViewById(R.id.iv_4)
        tableButton5 = findViewById(R.id.iv_5)
        tableButton6 = findViewById(R.id.iv_6)
        tableButton7 = findViewById(R.id.iv_7)
        tableButton8 = findViewById(R.id.iv_8)
        tableButton9 = findViewById(R.id.iv_9)
        tableButton10 = findViewById(R.id.iv_10)
        tableButton11 = findViewById(R.id.iv_11)
        tableButton12 = findViewById(R.id.iv_12)

        // All twelve buttons share this listener, and onClick tells them apart only by their view
        // tag, not by their id.
        tableButton1.setOnClickListener(this)
        tableButton2.setOnClickListener(this)
        tableButton3.setOnClickListener(this)
        tableButton4.setOnClickListener(this)
        tableButton5.setOnClickListener(this)
        tableButton6.setOnClickListener(this)
        tableButton7.setOnClickListener(this)
        tableButton8.setOnClickListener(this)
        tableButton9.setOnClickListener(this)
        tableButton10.setOnClickListener(this)
        tableButton11.setOnClickListener(this)
        tableButton12.setOnClickListener(this)

        // Starts on table 1 of the chosen mode so the image view is not left empty before the
        // first tap.
        val imageRes: Int
        if (mode.equals("ADD", ignoreCase = true)) {
            imageRes = addImages[0]
        } else if (mode.equals("MUL", ignoreCase = true)) {
            imageRes = mulImages[0]
        } else if (mode.equals("DIV", ignoreCase = true)) {
            imageRes = divImages[0]
        } else return
        tableImage.setImageResource(imageRes)
    }
}
