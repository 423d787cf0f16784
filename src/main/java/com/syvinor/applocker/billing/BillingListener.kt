/*
 * Callbacks for billing outcomes: success with a first-purchase flag, or an error.
 */
package com.syvinor.applocker.billing

interface BillingListener {
    fun onBillingSuccess(isFirst: Boolean)
    fun onBillingFailed(error: String)
}
