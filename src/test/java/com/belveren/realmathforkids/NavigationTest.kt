package com.belveren.realmathforkids

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private val menu get() = Robolectric.buildActivity(MainMenu::class.java).setup().get()

    @Test
    fun menuButtonsOpenTheGamesAndTables() {
        assertTrue(menu.tapToOpen(R.id.iv_addition) is MainActivityAddTHHTU)
        assertTrue(menu.tapToOpen(R.id.iv_substraction) is MainActivitySubTHHTU)
        assertTrue(menu.tapToOpen(R.id.iv_multiplication) is MainActivityMulTHHTU)
        for ((id, mode) in listOf(R.id.iv_table_add to "ADD", R.id.iv_table_mul to "MUL", R.id.iv_table_div to "DIV")) {
            val tables = menu.tapToOpen(id)
            assertTrue(tables is MainActivityTables)
            assertEquals(mode, tables.intent.getStringExtra("MODE"))
        }
    }

    @Test
    fun gamesFourthTabOpensHelp() {
        val sub = menu.tapToOpen(R.id.iv_substraction)
        idle(100)
        val subHelp = sub.tapToOpen(R.id.iv_thousand)
        assertTrue(subHelp is ActivityUse)
        assertEquals(0, subHelp.intent.getIntExtra("LEVEL", -1))
        val mul = menu.tapToOpen(R.id.iv_multiplication)
        idle(100)
        val mulHelp = mul.tapToOpen(R.id.iv_thousand)
        assertEquals(1, mulHelp.intent.getIntExtra("LEVEL", -1))
    }

    @Test
    fun menuBackKeyOpensMoreApps() {
        goOffline()
        val screen = menu
        screen.onBackPressed()
        val moreApps = shadowOf(screen).nextStartedActivityForResult
        assertEquals(555, moreApps.requestCode)
        assertTrue(moreApps.intent.getBooleanExtra("OFFLINE", false))
        assertTrue(open(moreApps.intent) is MoreApplicationsDialogue)
    }
}
