/*
 * Checks how billing routes purchases when the installer is "com.android.vending". A ruble item
 * opens the YooKassa checkout with the amount parsed from its display price, and only RESULT_OK
 * with a tokenization result hands back the token. Items in other currencies, including a blank
 * one, go to the store backend and are logged to the engine as "onPurchase <id>  false", and no
 * activity is started.
 */
package com.quanevo.bfg.placeholder

import android.app.Activity
import android.content.Intent
import com.quanevo.bfg.placeholder.billing.StoreItem
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yoomoney.sdk.kassa.payments.Checkout
import ru.yoomoney.sdk.kassa.payments.TokenizationResult
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters

@RunWith(RobolectricTestRunner::class)
class YooKassaTest {
    @Test
    fun aRubItemIsTokenizedAndOnlyAnOkResultCompletes() {
        val activity = startGame("com.android.vending").get()
        val tokens = mutableListOf<String>()
        // "1 299 ₽" becomes BigDecimal 1299: the grouping space and the sign are dropped.
        activity.billingService.purchaseInGameStoreItem(StoreItem("gems", "1 299 ₽", "₽"), "{}") { token, _ -> tokens += token }

        val started = shadowOf(activity).nextStartedActivityForResult
        @Suppress("DEPRECATION")
        val amount = (started.intent.getSerializableExtra(Checkout.EXTRA_PAYMENT_PARAMETERS) as PaymentParameters).amount
        assertEquals(BigDecimal("1299"), amount.value)
        assertEquals("RUB", amount.currency.currencyCode)

        // A cancelled checkout calls back with nothing.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals(emptyList<String>(), tokens)
        val result = Intent().putExtra(Checkout.EXTRA_TOKENIZATION_RESULT, TokenizationResult("token-1", PaymentMethodType.BANK_CARD))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        assertEquals(listOf("token-1"), tokens)
    }

    @Test
    fun otherItemsGoToTheStoreBackend() {
        val activity = startGame("com.android.vending").get()
        // "USD" and an empty currency both count as non-ruble and take the store path.
        activity.billingService.purchaseInGameStoreItem(StoreItem("usd", "$0.99", "USD"), "{}", null)
        activity.billingService.purchaseInGameStoreItem(StoreItem("blank", "99", ""), "{}", null)

        // Waiting for the second purchase's entry, then checking the first entry, confirms both
        // arrived in call order.
        waitUntil("both store purchases") { "onPurchase blank  false" in engineCalls() }
        assertEquals("onPurchase usd  false", engineCalls().first())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
