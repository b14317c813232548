/*
 * Stand-in for the YooKassa payments SDK's checkout parameters (not served by any registry here).
 */
package ru.yoomoney.sdk.kassa.payments.checkoutParameters

import java.io.Serializable
import java.math.BigDecimal
import java.util.Currency

data class Amount(val value: BigDecimal, val currency: Currency) : Serializable

/**
 * Only OFF here, while the SDK also has ON and USER_SELECTS.
 */
enum class SavePaymentMethod { OFF }

enum class PaymentMethodType { BANK_CARD }

data class PaymentParameters(
    val amount: Amount,
    val title: String,
    val subtitle: String,
    val clientApplicationKey: String,
    val shopId: String,
    val savePaymentMethod: SavePaymentMethod,
    val customerId: String? = null
) : Serializable
