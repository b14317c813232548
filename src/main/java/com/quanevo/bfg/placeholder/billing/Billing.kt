/*
 * Declares what BillingService asks of a store backend. Every outcome comes back asynchronously
 * through the two native callbacks below rather than as return values, so a request that fails
 * without calling them leaves the engine waiting.
 */
package com.quanevo.bfg.placeholder.billing

/**
 * A store backend behind BillingService. Results go to the engine through staticMethods.
 */
abstract class Billing : ActivityObserver() {
    abstract fun getPurchases()

    /**
     * Shorthand that requests details as in-app products.
     */
    fun requestDetails(ids: Array<String>?) {
        requestDetails(ids, PRODUCT_TYPE_IN_APP)
    }

    abstract fun requestDetails(ids: Array<String>?, productType: String)

    abstract fun purchase(sku: String?, payload: String?)

    abstract fun consume(token: String?)

    abstract fun acknowledge(token: String?)

    open fun onMobileIntegrationInitialized() {}

    /**
     * Both functions are external, implemented natively; calling them before the native library
     * has loaded throws UnsatisfiedLinkError.
     */
    companion object staticMethods {
        const val PRODUCT_TYPE_IN_APP = "inapp"

        /**
         * One requested product's details, as the store formats its price.
         */
        external fun onProductDetails(sku: String, price: String, currency: String)

        /**
         * A purchase, new or owned, with the token that consume or acknowledge take back; a
         * failed or cancelled purchase comes with an empty token and success false.
         */
        external fun onPurchase(sku: String, token: String, success: Boolean)
    }
}
