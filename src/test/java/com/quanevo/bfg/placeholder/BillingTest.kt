/*
 * Runs the billing path under Robolectric, with products and purchases seeded through PlayStore
 * and Appstore. The installer package passed to startGame picks the backend. engineCalls is read
 * as a list of the native callbacks received, each a line of the callback's name followed by its
 * arguments separated by spaces. Each test drives BillingService and waits for the expected lines
 * to appear.
 */
package com.quanevo.bfg.placeholder

import android.os.Looper
import com.amazon.device.iap.Appstore
import com.amazon.device.iap.model.FulfillmentResult
import com.android.billingclient.api.PlayStore
import com.quanevo.bfg.placeholder.billing.BillingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * Two products in the store reach the engine, an unpaid purchase fails, and one that the test
     * bought is reported with its token, which is returned.
     */
    private fun purchaseThroughStore(installer: String, currency: String, buy: (String) -> String): Pair<BillingService, String> {
        // Product detail requests go out before any purchase, since Play can only buy products
        // whose details are cached.
        val billing = startGame(installer).get().billingService
        billing.requestDetails(arrayOf("gems", "coins"))
        // Waits for coins and then checks gems, relying on both arriving in the same response.
        waitUntil("both details") { "onProductDetails coins $1.99 $currency" in engineCalls() }
        assertTrue("onProductDetails gems $0.99 $currency" in engineCalls())

        billing.purchase("gems", "{}")
        // Nothing has been bought yet, so the call is expected to fail; the empty token shows as
        // two spaces in the line.
        waitUntil("the failed purchase") { "onPurchase gems  false" in engineCalls() }

        // buy records a purchase on the store's side and returns its token, which getPurchases
        // must then report as owned.
        val token = buy("gems")
        billing.getPurchases()
        waitUntil("the owned purchase") { "onPurchase gems $token true" in engineCalls() }
        return billing to token
    }

    @Test
    fun googlePlayHandsDetailsAndPurchasesToTheEngine() {
        PlayStore.addProduct("gems", "$0.99", "USD")
        PlayStore.addProduct("coins", "$1.99", "USD")
        // Play passes USD through as the currency, while the Amazon test expects an empty one, as
        // BillingAmazon sends.
        val (billing, token) = purchaseThroughStore("com.android.vending", "USD") { PlayStore.buy(it).purchaseToken }

        billing.acknowledge(token)
        // Acknowledging marks the purchase in the store; consuming then removes it from the
        // store's list.
        assertTrue(PlayStore.purchases.single { it.purchaseToken == token }.isAcknowledged)
        billing.consume(token)
        assertTrue(PlayStore.purchases.none { it.purchaseToken == token })
    }

    @Test
    fun amazonHandsDetailsAndPurchasesToTheEngine() {
        Appstore.addProduct("gems", "$0.99")
        Appstore.addProduct("coins", "$1.99")
        val (billing, receiptId) = purchaseThroughStore("com.amazon.venezia", "") { Appstore.buy(it).receiptId }

        // Fulfilling the receipt must keep a later getPurchases from reporting it again, so its
        // line appears exactly once across both queries.
        billing.acknowledge(receiptId)
        assertEquals(FulfillmentResult.FULFILLED, Appstore.fulfilled[receiptId])
        billing.getPurchases()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, engineCalls().count { it == "onPurchase gems $receiptId true" })
    }

    @Test
    fun anyOtherInstallerHasNoBackend() {
        PlayStore.addProduct("gold", "$0.99", "USD")
        PlayStore.buy("gold")
        // Even with a paid gold purchase in the Play store, an unknown installer must produce no
        // engine call from any of the three requests.
        val billing = startGame("com.example.sideload").get().billingService

        billing.requestDetails(arrayOf("gold"))
        billing.purchase("gold", "{}")
        billing.getPurchases()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), engineCalls())
    }
}
