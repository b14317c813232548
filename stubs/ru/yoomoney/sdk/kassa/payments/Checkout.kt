/*
 * Stand-in for the YooKassa payments SDK (not served by any registry here). The tokenization
 * screen is the SDK's own and is not rebuilt: the intent carries the payment parameters, and only
 * a result that a test builds carries a token.
 */
package ru.yoomoney.sdk.kassa.payments

import android.content.Context
import android.content.Intent
import java.io.Serializable
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters

data class TokenizationResult(val paymentToken: String, val paymentMethodType: PaymentMethodType) : Serializable

object Checkout {
    const val ACTION_TOKENIZE = "ru.yoomoney.sdk.kassa.payments.TOKENIZE"
    const val EXTRA_PAYMENT_PARAMETERS = "ru.yoomoney.sdk.kassa.payments.extra.PAYMENT_PARAMETERS"
    const val EXTRA_TOKENIZATION_RESULT = "ru.yoomoney.sdk.kassa.payments.extra.TOKENIZATION_RESULT"

    @JvmStatic
    fun createTokenizationIntent(context: Context, paymentParameters: PaymentParameters): Intent =
        Intent(ACTION_TOKENIZE).setPackage(context.packageName).putExtra(EXTRA_PAYMENT_PARAMETERS, paymentParameters)

    @JvmStatic
    fun createTokenizationResult(data: Intent): TokenizationResult =
        @Suppress("DEPRECATION")
        (data.getSerializableExtra(EXTRA_TOKENIZATION_RESULT) as TokenizationResult)
}
