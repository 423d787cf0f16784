/*
 * Receives BillingManager results. The cancellation and no-subscription callbacks do nothing by
 * default.
 */
package com.syvinor.applocker.billing

open interface BillingUpdatesListener {
    fun onPurchaseComplete(isFirst: Boolean)
    fun onBillingError(error: String)
    fun onUpdateProductPrice(price: String)
    fun onUserCancelled() {
    }

    fun onEmptyPurchased() {
    }

}
