/*
 * Requests go out through PurchasingService, and answers come back to this class as its
 * PurchasingListener, which onCreate registers; nothing is answered before that. Product data and
 * purchase receipts are forwarded to the engine through Billing's native callbacks. purchasingSku
 * remembers the last requested sku, so a failed purchase response, which carries no receipt, can
 * still be reported under a name.
 */
package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.UserDataResponse

/**
 * Amazon in-app purchasing. Receipt ids stand for the purchase tokens; consuming and
 * acknowledging both report the purchase as fulfilled.
 */
class BillingAmazon(private val activity: Activity) : Billing(), PurchasingListener {
    /**
     * Empty until the first purchase call, and overwritten by each later one.
     */
    private var purchasingSku = ""

    override fun onCreate() {
        PurchasingService.registerListener(activity.applicationContext, this)
    }

    override fun getPurchases() {
        // true asks for the full purchase history rather than changes since the last call; further
        // pages are then fetched with false in onPurchaseUpdatesResponse.
        PurchasingService.getPurchaseUpdates(true)
    }

    override fun requestDetails(ids: Array<String>?, productType: String) {
        // A null or empty list sends no request, so no details callback follows; productType plays
        // no part in the Appstore request.
        if (ids.isNullOrEmpty()) return
        PurchasingService.getProductData(ids.toSet())
    }

    override fun purchase(sku: String?, payload: String?) {
        // A null sku returns before purchasingSku changes or any purchase starts.
        purchasingSku = sku ?: return
        PurchasingService.purchase(purchasingSku)
    }

    override fun consume(token: String?) {
        fulfill(token)
    }

    override fun acknowledge(token: String?) {
        fulfill(token)
    }

    private fun fulfill(receiptId: String?) {
        // A null receipt id is dropped without notifying the store.
        if (receiptId == null) return
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED)
    }

    override fun onUserDataResponse(response: UserDataResponse) {}

    /**
     * The Appstore gives a formatted price without a separate currency code.
     */
    override fun onProductDataResponse(response: ProductDataResponse) {
        // A failed product request reports nothing to the engine.
        if (response.requestStatus != ProductDataResponse.RequestStatus.SUCCESSFUL) return
        response.productData.values.forEach { onProductDetails(it.sku, it.price, "") }
    }

    override fun onPurchaseResponse(response: PurchaseResponse) {
        val receipt = response.receipt
        // Anything other than SUCCESSFUL with a receipt, such as a cancel or an item already
        // owned, is reported as a failure with an empty token under purchasingSku.
        if (response.requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL && receipt != null) {
            onPurchase(receipt.sku, receipt.receiptId, true)
        } else {
            onPurchase(purchasingSku, "", false)
        }
    }

    override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse) {
        if (response.requestStatus != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) return
        // Cancelled receipts are skipped; every other receipt on this page is reported as owned,
        // with its receipt id as the token.
        response.receipts.filter { !it.isCanceled }.forEach { onPurchase(it.sku, it.receiptId, true) }
        // Paging continues with reset false until the store says there is no more.
        if (response.hasMore()) {
            PurchasingService.getPurchaseUpdates(false)
        }
    }
}
