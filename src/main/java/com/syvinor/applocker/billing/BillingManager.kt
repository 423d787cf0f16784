/*
 * Wraps a Play Billing client for one subscription product and reports every outcome to a
 * BillingUpdatesListener. Construction starts the service connection. Once setup succeeds, it
 * checks owned subscriptions and fetches the price. initPurchase fetches product details and
 * launches the billing flow. Results return through onPurchasesUpdated, which acknowledges each
 * new purchase. Every request goes through executeServiceRequest, which runs it at once while
 * mIsServiceConnected is true and otherwise reconnects first. onPurchaseComplete gets true for a
 * purchase acknowledged just now and false for one found already acknowledged on query.
 */
package com.syvinor.applocker.billing

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.common.collect.ImmutableList

class BillingManager(context: Context, private val mBillingUpdatesListener: BillingUpdatesListener) :
    PurchasesUpdatedListener {
    /**
     * Nullable so destroy can drop it. Every use is a safe call, so once it is cleared, requests
     * silently do nothing.
     */
    private var mBillingClient: BillingClient?
    private var mIsServiceConnected = false
    private val mPurchases: MutableList<Purchase> = ArrayList()

    init {
        mBillingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases().setListener(this).build()
        Log.d(TAG, "Starting setup.")
        // Both queries run only after setup reports OK. A failed setup runs neither and sends no
        // listener call.
        startServiceConnection(Runnable {
            queryPurchases()
            getProductPrice()
            Log.d(TAG, "Setup successful. Querying inventory.")
        })
    }

    override fun onPurchasesUpdated(
        resultCode: BillingResult,
        purchases: List<Purchase>?
    ) {
        when (resultCode.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // An OK result with a null list produces no callback at all.
                if (purchases == null) return
                for (purchase in purchases) {
                    mPurchases.add(purchase)
                    // Each returned purchase is acknowledged. A pending one is passed over by
                    // acknowledgeSubscriptionAsync, so the listener hears nothing about it yet.
                    acknowledgeSubscriptionAsync(purchase)
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
                mBillingUpdatesListener.onUserCancelled()
            }

            else -> {
                // Any other response code, such as ITEM_ALREADY_OWNED or a service error, reaches
                // the listener only as its debug message.
                Log.w(TAG, "onPurchasesUpdated() got unknown : ${resultCode.debugMessage}")
                mBillingUpdatesListener.onBillingError(resultCode.debugMessage)
            }
        }
    }

    /**
     * There are two async steps: a product details query (reconnecting first if needed), then the
     * billing flow on the given activity. The purchase outcome arrives later in
     * onPurchasesUpdated.
     */
    fun initPurchase(activity: AppCompatActivity) {
        queryProductDetail() { product ->
            initiatePurchaseFlow(activity, product)
        }
    }


    private fun initiatePurchaseFlow(
        activity: AppCompatActivity,
        product: ProductDetails
    ) {
        // Only the first subscription offer is used. If the product has no offers, the elvis
        // return leaves the method before launching, with no listener call.
        val productDetailsParams = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product).setOfferToken(
                    product.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: return
                ).build()
        )

        val billingFlowParams =
            BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParams)
                .build()
        // The user's choice is not returned here. It comes back through onPurchasesUpdated,
        // because this class is the client's purchases listener.
        mBillingClient?.launchBillingFlow(activity, billingFlowParams)
    }


    /**
     * Only PURCHASED items are acknowledged. Pending or other states fall through silently, and
     * already acknowledged ones just log.
     */
    private fun acknowledgeSubscriptionAsync(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

            if (purchase.isAcknowledged) {
                Log.d(
                    TAG,
                    "purchase is already acknowledged: ${purchase.products.firstOrNull()}"
                )
                return
            }

            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            // The callback runs asynchronously. Passing true marks a purchase acknowledged now,
            // unlike the false that queryPurchases sends for older ones.
            mBillingClient?.acknowledgePurchase(params) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "purchase acknowledged: ${purchase.products.firstOrNull()}")
                    mBillingUpdatesListener.onPurchaseComplete(true)
                } else {
                    mBillingUpdatesListener.onBillingError(billingResult.debugMessage)
                }
            }
        }
    }

    /**
     * Reports the formatted price of the first pricing phase of the first offer. If any link in
     * that chain is missing, it sends the fixed fallback string, the same default
     * SubscriptionDialog shows.
     */
    fun getProductPrice() {
        queryProductDetail() { product ->
            mBillingUpdatesListener.onUpdateProductPrice(
                product.subscriptionOfferDetails?.firstOrNull()?.pricingPhases
                    ?.pricingPhaseList?.firstOrNull()?.formattedPrice ?: "$2.99"
            )
        }
    }

    /**
     * Looks up the single subscription product by its fixed id, and the callback receives only the
     * first detail returned. An OK result with an empty list calls neither the callback nor the
     * error listener.
     */
    private fun queryProductDetail(listener: (product: ProductDetails) -> Unit) {
        executeServiceRequest {
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(
                    ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("com.applockultra.diableadsmonth")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                ).build()

            mBillingClient?.queryProductDetailsAsync(
                queryProductDetailsParams
            ) { resultCode, productDetails ->
                if (resultCode.responseCode == BillingClient.BillingResponseCode.OK) {
                    productDetails.firstOrNull()?.let { listener.invoke(it) }
                } else {
                    mBillingUpdatesListener.onBillingError(resultCode.debugMessage)
                }
            }
        }
    }

    /**
     * Checks subscriptions the user already owns, so app start can restore a paid state or report
     * that none exists.
     */
    private fun queryPurchases() {
        executeServiceRequest {
            val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
            mBillingClient?.queryPurchasesAsync(
                params
            ) { resultCode, purchases ->
            if (resultCode.responseCode == BillingClient.BillingResponseCode.OK) {
                // Having no subscriptions triggers onEmptyPurchased, which does nothing unless the
                // listener overrides it.
                if (purchases.isEmpty()) {
                    mBillingUpdatesListener.onEmptyPurchased()
                } else {
                    // Each purchase gets its own callback, so two acknowledged subscriptions
                    // produce two onPurchaseComplete(false) calls.
                    purchases.forEach { purchase ->
                        Log.d(TAG, "queryPurchases: ${purchase.originalJson}")
                        if (purchase.isAcknowledged) {
                            mBillingUpdatesListener.onPurchaseComplete(false)
                        } else {
                            acknowledgeSubscriptionAsync(purchase)
                        }
                    }
                }
            } else {
                mBillingUpdatesListener.onBillingError(resultCode.debugMessage)
            }
        }
        }
    }

    /**
     * executeOnSuccess runs only when setup returns OK. A failed setup leaves mIsServiceConnected
     * false and drops the request without an error callback.
     */
    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                Log.d(
                    TAG,
                    "Setup finished. Response code: " + result.responseCode
                )
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true
                    executeOnSuccess?.run()
                }

            }

            // Clearing the flag makes the next executeServiceRequest reconnect before running. A
            // request already in flight is not retried.
            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected: ")
                mIsServiceConnected = false
            }
        })
    }

    /**
     * When disconnected, the runnable becomes the success action of a new connection. It then runs
     * only if that setup succeeds.
     */
    private fun executeServiceRequest(runnable: Runnable) {
        if (mIsServiceConnected) {
            runnable.run()
        } else {
            startServiceConnection(runnable)
        }
    }

    fun destroy() {
        Log.d(TAG, "Destroying the manager.")
        // The connection is ended and the client cleared only when the client reports ready.
        // Otherwise the client is kept.
        mBillingClient?.run {
            if (isReady) {
                endConnection()
                mBillingClient = null
            }
        }
    }

    companion object {
        private const val TAG = "BillingManager"
    }
}
