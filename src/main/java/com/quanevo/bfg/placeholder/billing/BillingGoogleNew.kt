/*
 * Wraps one Play BillingClient. Its connection is started in onCreate and ended in onDestroy, and
 * the setup result is only logged, never waited for. Detail queries fill a cache keyed by product
 * id, and purchase needs that cache to build the billing flow. Results of the flow arrive in
 * onPurchasesUpdated; those and the results of getPurchases both pass through reportPurchase,
 * which lets only paid purchases through. Failures reach the engine as onPurchase with an empty
 * token and false, under the last requested sku.
 */
package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Google Play billing. A product can be bought once its details have been requested.
 */
class BillingGoogleNew(private val activity: Activity) : Billing(), PurchasesUpdatedListener {
    /**
     * With enablePendingPurchases, Play can complete a flow with a pending payment method;
     * reportPurchase then holds such purchases back until they are paid.
     */
    private val client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()
    /**
     * Maps each productId to the details last returned for it; it is filled only by requestDetails
     * and never cleared.
     */
    private val productDetails = HashMap<String, ProductDetails>()
    /**
     * The sku of the latest purchase call, used to name a failure, since a failed update carries
     * no purchases.
     */
    private var purchasingSku = ""

    override fun onCreate() {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(TAG, "Billing setup finished: ${billingResult.responseCode}")
            }

            override fun onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected")
            }
        })
    }

    override fun onDestroy() {
        client.endConnection()
    }

    override fun getPurchases() {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        // The result code is ignored; every purchase returned is passed to reportPurchase.
        client.queryPurchasesAsync(params) { _, purchases -> purchases.forEach(::reportPurchase) }
    }

    override fun requestDetails(ids: Array<String>?, productType: String) {
        if (ids.isNullOrEmpty()) return
        // One query carries every id with the same productType; for example, gems and coins with
        // inapp become two Product entries in a single request.
        val products = ids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        client.queryProductDetailsAsync(params) { billingResult, detailsList ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.w(TAG, "Product details failed: ${billingResult.debugMessage}")
            }
            for (details in detailsList) {
                productDetails[details.productId] = details
                // Only the one-time offer is read. A product without one is reported with an empty
                // price and currency, yet it is still cached, so purchase will launch a flow for
                // it.
                val offer = details.oneTimePurchaseOfferDetails
                onProductDetails(details.productId, offer?.formattedPrice ?: "", offer?.priceCurrencyCode ?: "")
            }
        }
    }

    /**
     * Play billing carries no developer payload, so the payload stays unused here.
     */
    override fun purchase(sku: String?, payload: String?) {
        purchasingSku = sku ?: ""
        // A sku that was never queried, or a null one, which becomes empty, fails at once without
        // launching the flow.
        val details = productDetails[purchasingSku]
        if (details == null) {
            onPurchase(purchasingSku, "", false)
            return
        }
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build()
        // The returned result only tells whether the flow started; the purchase itself arrives
        // later in onPurchasesUpdated.
        val billingResult = client.launchBillingFlow(activity, params)
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            onPurchase(purchasingSku, "", false)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // A cancelled or failed flow, or OK with no list, reports a single failure for
        // purchasingSku.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases.forEach(::reportPurchase)
        } else {
            onPurchase(purchasingSku, "", false)
        }
    }

    override fun consume(token: String?) {
        // A null token is ignored. Consuming removes the purchase from the store's owned list, so
        // the product can be bought again; the outcome is only logged.
        if (token == null) return
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build()) { billingResult, _ ->
            Log.d(TAG, "Consumed: ${billingResult.responseCode}")
        }
    }

    override fun acknowledge(token: String?) {
        // A null token is ignored; the acknowledge result is only logged and never reaches the
        // engine.
        if (token == null) return
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()) {
            Log.d(TAG, "Acknowledged: ${it.responseCode}")
        }
    }

    /**
     * A pending purchase is not paid yet, so only purchased ones reach the engine.
     */
    private fun reportPurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        // One purchase can cover several products, and each is reported with the same token.
        purchase.products.forEach { onPurchase(it, purchase.purchaseToken, true) }
    }

    private companion object {
        const val TAG = "BillingGoogleNew"
    }
}
