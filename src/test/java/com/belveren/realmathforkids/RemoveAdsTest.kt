package com.belveren.realmathforkids

import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RemoveAdsTest {
    private fun billing(menu: MainMenu) = MainMenu::class.java.getDeclaredField("billingHelper")
        .apply { isAccessible = true }.get(menu) as BillingManager?

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    private fun removeAds(menu: MainMenu) = menu.findViewById<View>(R.id.iv_removeads).visibility

    @Test
    fun withBillingUnavailableRemoveAdsIsNotSupportedAndAdsStayOn() {
        val menu = startMenu()
        menu.tap(R.id.iv_removeads)
        assertEquals("Looks like Google Billing is not supported on your device.", ShadowToast.getTextOfLatestToast())
        assertTrue(app.premiumUnlocked)
        assertEquals(View.VISIBLE, removeAds(menu))
    }

    @Test
    fun aPurchaseTurnsAdsOffForGood() {
        val purchase = Purchase("""{"productId":"com.belveren.realmathforkids.removeads","purchaseState":1,"acknowledged":true,"purchaseToken":"token"}""", "signature")
        for ((response, thanks) in listOf(
            BillingResponseCode.OK to "Thank you for upgrading to Premium Version!",
            BillingResponseCode.ITEM_ALREADY_OWNED to "Application upgraded to premium version!"
        )) {
            app.sharedPreferencesEditor.putBoolean("PremiumKey", true).commit()
            val menu = startMenu()
            billing(menu)!!.onPurchasesUpdated(result(response), listOf(purchase))
            assertEquals(thanks, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            assertFalse(app.premiumUnlocked)
            assertFalse(app.sharedPreferences.getBoolean("PremiumKey", true))
            assertEquals(View.GONE, removeAds(menu))
            val next = startMenu()
            assertNull(billing(next))
            assertEquals(View.GONE, removeAds(next))
            assertEquals(0, next.tapToOpen(R.id.iv_addition).findViewById<ViewGroup>(R.id.ll_ads).childCount)
        }
    }

    @Test
    fun aBillingErrorLeavesAdsOn() {
        val menu = startMenu()
        billing(menu)!!.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        assertTrue(app.premiumUnlocked)
        assertTrue(app.sharedPreferences.getBoolean("PremiumKey", false))
        assertEquals(View.VISIBLE, removeAds(menu))
    }
}
