/*
 * Shows a six-page help walkthrough as swipeable images. onCreate reads the "LEVEL" extra: 0
 * selects one image set and any other value selects the "_mul" set. It stores that set's resource
 * ids in stepImages and shows the first image. Left and right swipes then move the shared step
 * counter, wrapping at both ends, and display the matching image.
 */
package com.belveren.realmathforkids

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class ActivityUse : AppCompatActivity() {

    /**
     * One-based index into stepImages, so slot 0 is never shown.
     */
    var step = 1
    private var level = 0
    val stepImages = IntArray(7)
    lateinit var ivUse: ImageView

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.how_to_use)

        ivUse = findViewById(R.id.iv_help)
        // A missing extra defaults to 0, which selects the first image set.
        level = intent.getIntExtra("LEVEL", 0)

        Toast.makeText(this, "Swite for next and previous page.", Toast.LENGTH_LONG).show()

        stepImages[0] = 0
        if (level == 0) {
            ivUse.setImageResource(R.drawable.step_1)
            stepImages[1] = R.drawable.step_1
            stepImages[2] = R.drawable.step_2
            stepImages[3] = R.drawable.step_3
            stepImages[4] = R.drawable.step_4
            stepImages[5] = R.drawable.step_5
            stepImages[6] = R.drawable.step_6
        } else {
            ivUse.setImageResource(R.drawable.step_1_mul)
            stepImages[1] = R.drawable.step_1_mul
            stepImages[2] = R.drawable.step_2_mul
            stepImages[3] = R.drawable.step_3_mul
            stepImages[4] = R.drawable.step_4_mul
            stepImages[5] = R.drawable.step_5_mul
            stepImages[6] = R.drawable.step_6_mul
        }


        ivUse.setOnTouchListener(object : SwipeListener(this) {
            override fun onSwipeUp() {

            }

            override fun onSwipeLeft() {
                step += 1
                // Wraps forward: from 6, step becomes 7 and resets to 1.
                if (step > 6) step = 1
                ivUse.setImageResource(stepImages[step])

            }

            override fun onSwipeRight() {
                step -= 1
                // Wraps backward: from 1, step becomes 0 and resets to 6.
                if (step <= 0) step = 6
                ivUse.setImageResource(stepImages[step])
            }

            override fun onSwipeDown() {

            }
        })
    }

}
