/*
 * Stand-in for Amazon's in-app purchasing model classes (not served by any registry here).
 */
package com.amazon.device.iap.model

class Product(val sku: String, val price: String)

class Receipt(val receiptId: String, val sku: String, val isCanceled: Boolean = false)

class UserDataResponse

class ProductDataResponse(val requestStatus: RequestStatus, val productData: Map<String, Product>) {
    enum class RequestStatus { SUCCESSFUL }
}

class PurchaseResponse(val requestStatus: RequestStatus, val receipt: Receipt?) {
    enum class RequestStatus { SUCCESSFUL, FAILED }
}

class PurchaseUpdatesResponse(val requestStatus: RequestStatus, val receipts: List<Receipt>) {
    /**
     * Always false in this stub, whereas the real response can report further pages.
     */
    fun hasMore() = false

    enum class RequestStatus { SUCCESSFUL }
}

enum class FulfillmentResult { FULFILLED }
