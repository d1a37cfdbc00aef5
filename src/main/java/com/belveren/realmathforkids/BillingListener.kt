package com.belveren.realmathforkids

/**
 * What BillingManager reports: the remove-ads purchase went through (ads go off), or billing failed.
 */
interface BillingListener {
    fun onPurchaseSuccess()

    fun onBillingError()
}

typealias PremiumListener = BillingListener
