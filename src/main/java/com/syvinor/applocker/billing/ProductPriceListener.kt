/*
 * A single callback that delivers a formatted product price string for display.
 */
package com.syvinor.applocker.billing

interface ProductPriceListener {
    fun onUpdateProductPrice(price: String)
}
