package com.belveren.realmathforkids

import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private fun buttons(view: View): List<String> {
        if (view is ViewGroup) return (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        return if (view.hasOnClickListeners()) listOf(view.resources.getResourceEntryName(view.id)) else emptyList()
    }

    @Test
    fun launcherIntentBringsUpMainMenuWithItsButtons() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = open(launch)
        val shown = buttons(activity.window.decorView)
        println("Application: " + activity.application.javaClass.simpleName)
        println("Screen: " + activity.javaClass.simpleName)
        println("Buttons: " + shown.joinToString(", "))
        assertEquals(MainMenu::class.java, activity.javaClass)
        assertEquals(
            listOf("iv_addition", "iv_substraction", "iv_multiplication", "iv_table_add", "iv_table_mul",
                "iv_table_div", "iv_share", "iv_sound", "iv_rateus", "iv_removeads", "iv_moreapps"), shown
        )
    }
}
