/*
 * Stand-in for Amazon's in-app purchasing SDK (not served by any registry here). Appstore holds
 * the catalogue and this user's receipts, both empty until a test's own call fills them; a
 * purchase always fails, so nothing is bought here. Answers come on the main thread.
 */
package com.amazon.device.iap

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserDataResponse
import java.util.UUID

object Appstore {
    val products = mutableMapOf<String, Product>()
    val receipts = mutableListOf<Receipt>()
    val fulfilled = mutableMapOf<String, FulfillmentResult>()

    fun addProduct(sku: String, price: String) {
        products[sku] = Product(sku, price)
    }

    fun buy(sku: String): Receipt = Receipt(UUID.randomUUID().toString(), sku).also { receipts += it }
}

interface PurchasingListener {
    fun onUserDataResponse(response: UserDataResponse)
    fun onProductDataResponse(response: ProductDataResponse)
    fun onPurchaseResponse(response: PurchaseResponse)
    fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse)
}

object PurchasingService {
    private var listener: PurchasingListener? = null
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun registerListener(context: Context, listener: PurchasingListener) {
        // The context is ignored in this stub, while the real SDK uses it.
        this.listener = listener
    }

    @JvmStatic
    fun getProductData(skus: Set<String>) = answer {
        it.onProductDataResponse(
            ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, Appstore.products.filterKeys(skus::contains))
        )
    }

    @JvmStatic
    fun purchase(sku: String) = answer {
        it.onPurchaseResponse(PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null))
    }

    /**
     * Fulfilled consumables are not listed again.
     */
    @JvmStatic
    fun getPurchaseUpdates(reset: Boolean) = answer { listener ->
        val open = Appstore.receipts.filter { it.receiptId !in Appstore.fulfilled }
        // The reset flag is ignored here, while the real SDK returns the whole purchase history
        // when it is true and only changes since the last call when it is false.
        listener.onPurchaseUpdatesResponse(PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, open))
    }

    @JvmStatic
    fun notifyFulfillment(receiptId: String, fulfillmentResult: FulfillmentResult) {
        Appstore.fulfilled[receiptId] = fulfillmentResult
    }

    private fun answer(block: (PurchasingListener) -> Unit) {
        val listener = listener ?: return
        main.post { block(listener) }
    }
}
