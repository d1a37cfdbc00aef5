/*
 * Wraps the Play Billing client for a single in-app product and reports every outcome to the
 * BillingListener as either onPurchaseSuccess or onBillingError. startConnection builds the client
 * with this object as purchase listener, and a successful setup marks the manager connected and
 * replays owned purchases through the same handler used for new ones. startPurchase looks up
 * details for the stored SKU and launches the purchase flow, whose result arrives in
 * onPurchasesUpdated. startConnection must run first, since billingClient is lateinit and
 * isConnected only turns true from its setup callback.
 */
package com.belveren.realmathforkids

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams

class BillingManager(
    private val listener: BillingListener,
    private val context: Context,
    skuValue: String
) : PurchasesUpdatedListener {
    private lateinit var billingClient: BillingClient
    /**
     * Written only through setConnected by the setup and disconnect callbacks; it gates both
     * restoring purchases and starting a purchase.
     */
    private var isConnected = false
    private var sku = ""
    private fun showAlert(message: String) {
        val dlgAlert = AlertDialog.Builder(context)
        dlgAlert.setMessage(message)
        dlgAlert.setNeutralButton("OK", null)
        dlgAlert.setCancelable(false)
        dlgAlert.create().show()
    }

    /**
     * Only the PURCHASED state counts as success; any other state, such as pending, is logged and
     * reported as an error. An unacknowledged purchase is acknowledged first and success is
     * reported from that callback, so a failed acknowledgement becomes onBillingError, while an
     * already acknowledged one reports success at once.
     */
    private fun handlePurchase2(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(
                    params
                ) { billingResult: BillingResult ->
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        showAlert("Thank you for upgrading to Premium Version!")
                        listener.onPurchaseSuccess()
                    } else {
                        Log.e(
                            "BILLING_LIBRARY_FAILED",
                            "acknowledgePurchase(ResponseCode):" + billingResult.responseCode
                        )
                        listener.onBillingError()
                    }
                }
            } else {
                showAlert("Thank you for upgrading to Premium Version!")
                listener.onPurchaseSuccess()
            }
        } else {
            Log.e(
                "BILLING_LIBRARY_FAILED",
                "handlePurchase(PurchaseState):" + purchase.purchaseState
            )
            listener.onBillingError()
        }
    }

    /**
     * Returns silently when not connected; otherwise each returned purchase goes through
     * handlePurchase2, so every restored purchase shows the thank-you alert and calls
     * onPurchaseSuccess again.
     */
    private fun queryPreviousPurchases() {
        if (!isConnected) {
            return
        }
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (result.responseCode == BillingResponseCode.OK) {
            /*
             * restore any earlier purchases
             */
            val purchases = result.purchasesList
            for (purchase in purchases!!) {
                handlePurchase2(purchase)
            }
        } else {
            Log.e(
                "BILLING_LIBRARY_FAILED",
                "verifyPreviousPurchased-queryPurchases(ResponseCode):" + result.responseCode
            )
            listener.onBillingError()
        }
    }

    /**
     * An OK result with a list handles each purchase as in restore, an already-owned result counts
     * as success without acknowledging anything, and every other code reaches onBillingError.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingResponseCode.OK
            && purchases != null
        ) {
            for (purchase in purchases) {
                handlePurchase2(purchase)
            }
        } else if (billingResult.responseCode == 7) {
            // The item is already owned
            showAlert("Application upgraded to premium version!")
            listener.onPurchaseSuccess()
        } else {
            Log.e(
                "BILLING_LIBRARY_FAILED",
                "onPurchasesUpdated(ResponseCode):" + billingResult.responseCode
            )
            listener.onBillingError()
        }
    }

    /**
     * isReady avoids ending a client that is not connected, but startConnection must still have
     * assigned billingClient.
     */
    fun endConnection() {
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    fun getListener(): BillingListener {
        return listener
    }

    /**
     * Builds a new client on every call, replacing any earlier one; setListener(this) routes
     * purchase results into onPurchasesUpdated.
     */
    fun startConnection() {
        var builder = BillingClient.newBuilder(context)
        builder = builder.enablePendingPurchases()
        builder = builder.setListener(this)
        billingClient = builder.build()

        // Establish connection to billing engine
        billingClient.startConnection(
            object :
                BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        setConnected(true)
                        queryPreviousPurchases()
                    } else {
                        setConnected(false)
                        listener.onBillingError()
                        Log.e(
                            "BILLING_LIBRARY_FAILED",
                            "onBillingSetupFinished(ResponseCode):" + billingResult.responseCode
                        )
                    }
                }

                // No reconnect happens here; the manager stays disconnected until startConnection
                // runs again, and startPurchase shows its toast meanwhile.
                override fun onBillingServiceDisconnected() {
                    setConnected(false)
                    listener.onBillingError()
                    Log.e("BILLING_LIBRARY_FAILED", "onBillingServiceDisconnected")
                }
            })
    }

    fun setConnected(connected: Boolean) {
        isConnected = connected
    }

    fun startPurchase() {
        //** Check Billing Connection
        if (!isConnected) {
            Toast.makeText(
                context,
                "Looks like Google Billing is not supported on your device.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        //** Execute Purchase
        val skuList: MutableList<String> =
            ArrayList()
        skuList.add(sku)
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()
        billingClient.querySkuDetailsAsync(
            params
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingResponseCode.OK && skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    val sku = skuDetails.sku
                    // The local sku shadows the field, so this.sku is the constructor's value; any
                    // other returned product is skipped without error.
                    if (this.sku == sku) {
                        val billingFlowParams =
                            BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build()
                        billingClient.launchBillingFlow(
                            (context as Activity?)!!, billingFlowParams
                        )
                    }
                }
            } else {
                Log.e(
                    "BILLING_LIBRARY_FAILED",
                    "startPurchase-querySkuDetailsAsync-onSkuDetailsResponse(ResponseCode):" + billingResult.responseCode
                )
                listener.onBillingError()
            }
        }
    }

    /**
     * Runs after the property initializers, so sku ends up holding skuValue rather than the empty
     * default.
     */
    init {
        sku = skuValue
    }
}
