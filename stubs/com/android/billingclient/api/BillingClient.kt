/*
 * Stand-in for Google Play Billing (not served by any registry here). PlayStore holds the
 * catalogue and this user's purchases, both empty until a test's own call fills them; a billing
 * flow always ends as cancelled, so nothing is bought here. Answers come on the main thread.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

object PlayStore {
    val products = mutableMapOf<String, ProductDetails>()
    val purchases = mutableListOf<Purchase>()

    fun addProduct(productId: String, formattedPrice: String, priceCurrencyCode: String) {
        products[productId] = ProductDetails(
            productId, BillingClient.ProductType.INAPP,
            ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceCurrencyCode)
        )
    }

    fun buy(productId: String): Purchase =
        Purchase(listOf(productId), UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED).also { purchases += it }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val INAPP = "inapp"
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Does nothing here, while the real builder's build throws unless pending purchases were
         * enabled.
         */
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    private val main = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        // Always answers OK and never calls onBillingServiceDisconnected, unlike the real client,
        // which can fail to connect or lose its connection.
        main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() {}

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val found = params.productList.mapNotNull { product ->
            PlayStore.products[product.productId]?.takeIf { it.productType == product.productType }
        }
        main.post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), found) }
    }

    /**
     * The activity and params are ignored, so no purchase screen is shown, unlike the real client.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        main.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        // Only purchases whose product is in PlayStore.products with the asked type are listed,
        // while the real client answers from the store's own records of what the user owns.
        val owned = PlayStore.purchases.filter { purchase ->
            purchase.products.any { PlayStore.products[it]?.productType == params.productType }
        }
        main.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), owned) }
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val consumed = PlayStore.purchases.removeAll { it.purchaseToken == params.purchaseToken }
        val code = if (consumed) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        main.post { listener.onConsumeResponse(BillingResult(code), params.purchaseToken) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = PlayStore.purchases.find { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        val code = if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(code)) }
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class ProductDetails(val productId: String, val productType: String, val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String, val priceCurrencyCode: String)
}

class Purchase(val products: List<String>, val purchaseToken: String, val purchaseState: Int) {
    var isAcknowledged = false
        internal set

    object PurchaseState {
        const val PURCHASED = 1
    }
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder {
            private var productId = ""
            private var productType = ""
            fun setProductId(productId: String) = apply { this.productId = productId }
            fun setProductType(productType: String) = apply { this.productType = productType }
            /**
             * An unset id or type is built here as an empty string, whereas the real builder
             * throws.
             */
            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productList = listOf<Product>()
        fun setProductList(productList: List<Product>) = apply { this.productList = productList }
        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails) {
        class Builder {
            private var productDetails: ProductDetails? = null
            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }
            fun build() = ProductDetailsParams(productDetails!!)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var list = listOf<ProductDetailsParams>()
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { this.list = list }
        fun build() = BillingFlowParams(list)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder {
        private var productType = ""
        fun setProductType(productType: String) = apply { this.productType = productType }
        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

/** Builds the parameters that name one purchase by its token. */
class PurchaseTokenBuilder<T> internal constructor(private val create: (String) -> T) {
    private var token = ""
    fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
    fun build() = create(token)
}

class ConsumeParams private constructor(val purchaseToken: String) {
    companion object {
        @JvmStatic
        fun newBuilder() = PurchaseTokenBuilder(::ConsumeParams)
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    companion object {
        @JvmStatic
        fun newBuilder() = PurchaseTokenBuilder(::AcknowledgePurchaseParams)
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
