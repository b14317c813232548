/*
 * Builds payment parameters from a StoreItem and starts the SDK's tokenization activity for a
 * result. That result is handled only when the host activity passes it to onActivityResult;
 * nothing here hooks into the activity by itself. The callback given to purchase is kept until
 * then and replaced by the next purchase.
 */
package com.quanevo.bfg.placeholder.billing.yookassa

import android.app.Activity
import android.content.Intent
import com.quanevo.bfg.placeholder.billing.StoreItem
import java.math.BigDecimal
import java.util.Currency
import ru.yoomoney.sdk.kassa.payments.Checkout
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.Amount
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.SavePaymentMethod

/**
 * Pays for one store item, priced in RUB, through YooKassa's tokenization screen; the payment
 * token goes back to the caller.
 */
class YooKassaBilling(
    private val activity: Activity,
    private val storeItem: StoreItem,
    private val customerId: String?
) {
    /**
     * Receives the payment token and the name of the payment method type; when it is null, a
     * result is dropped.
     */
    private var onComplete: ((String, String) -> Unit)? = null

    fun purchase(onComplete: ((String, String) -> Unit)?) {
        this.onComplete = onComplete
        // price must be a plain decimal string such as 199.00, because BigDecimal throws
        // NumberFormatException on formatted text like $0.99. currency must be an ISO 4217 code,
        // or Currency.getInstance throws IllegalArgumentException.
        val parameters = PaymentParameters(
            amount = Amount(BigDecimal(storeItem.price), Currency.getInstance(storeItem.currency)),
            title = storeItem.sku,
            subtitle = storeItem.sku,
            clientApplicationKey = CLIENT_APPLICATION_KEY,
            shopId = SHOP_ID,
            savePaymentMethod = SavePaymentMethod.OFF,
            customerId = customerId
        )
        // The request code is what lets onActivityResult recognise this result among the
        // activity's others.
        @Suppress("DEPRECATION")
        activity.startActivityForResult(Checkout.createTokenizationIntent(activity, parameters), REQUEST_CODE_TOKENIZE)
    }

    /**
     * Only an OK tokenization result reaches onComplete, with the token and the payment method.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancel, another request's result or a missing intent returns without calling
        // onComplete, so the caller hears nothing in those cases.
        if (requestCode != REQUEST_CODE_TOKENIZE || resultCode != Activity.RESULT_OK || data == null) return
        val result = Checkout.createTokenizationResult(data)
        onComplete?.invoke(result.paymentToken, result.paymentMethodType.name)
    }

    companion object {
        const val REQUEST_CODE_TOKENIZE = 1
        private const val CLIENT_APPLICATION_KEY = "YOUR_YOOKASSA_CLIENT_APPLICATION_KEY"
        private const val SHOP_ID = "YOUR_YOOKASSA_SHOP_ID"
    }
}
