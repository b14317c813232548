/*
 * Picks a store billing backend from StorePlatform at construction and forwards purchase calls and
 * activity lifecycle events to it; when the platform matches neither store, these calls do
 * nothing. Rouble-priced items on Google Play builds with the YooKassa flag go instead through a
 * YooKassaBilling created per purchase, which also receives the matching activity results.
 */
package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.content.Intent
import com.quanevo.bfg.placeholder.StorePlatform
import com.quanevo.bfg.placeholder.billing.yookassa.YooKassaBilling
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.quanevo.cc5.BuildConfig
import ru.yoomoney.sdk.kassa.payments.Checkout

class BillingService(private val activity: Activity) : ActivityObserver() {
    /**
     * Stays null for platforms other than Google Play and Amazon, which turns every forwarded call
     * into a no-op.
     */
    private var billingService: Billing? = null
    private var billingYooMoney: YooKassaBilling? = null
    val currency: String?
        get() = null
    val name: String?
        get() = null
    /**
     * Passed into each new YooKassaBilling, so it must be set before purchaseInGameStoreItem to
     * take effect.
     */
    var customerId: String? = null

    init {
        when (StorePlatform.storePlatformType) {
            StorePlatform.StorePlatformType.GOOGLE_PLAY -> {
                billingService = BillingGoogleNew(activity)
            }

            StorePlatform.StorePlatformType.AMAZON_APPSTORE -> {
                billingService = BillingAmazon(activity)
            }

            else -> {}
        }
    }

    fun getPurchases() {
        this.billingService?.getPurchases()
    }

    fun requestDetails(
        ids: Array<String>?,
    ) {
        this.billingService?.requestDetails(ids)
    }

    fun requestDetails(
        ids: Array<String>?,
        productType: String
    ) {
        this.billingService?.requestDetails(ids, productType)
    }

    fun purchase(
        sku: String?,
        payload: String?
    ) {
        this.billingService?.purchase(sku, payload)
    }

    fun consume(token: String?) {
        this.billingService?.consume(token)
    }

    fun acknowledge(token: String?) {
        this.billingService?.acknowledge(token)
    }

    fun onMobileIntegrationInitialized() {
        this.billingService?.onMobileIntegrationInitialized()
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onPause() {
        this.billingService?.onPause()
    }

    override fun onResume() {
        this.billingService?.onResume()
    }

    override fun onCreate() {
        this.billingService?.onCreate()
    }

    override fun onStart() {
        this.billingService?.onStart()
    }

    override fun onStop() {
        this.billingService?.onStop()
    }

    override fun onDestroy() {
        this.billingService?.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the tokenization request code and 2 are forwarded, and only to the YooKassa billing
        // from the latest purchase; before any such purchase it is null.
        if (requestCode == YooKassaBilling.REQUEST_CODE_TOKENIZE || requestCode == 2) {
            billingYooMoney?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Returns false only when the YooKassa build flag is on, the platform is Google Play and the
     * currency is non-empty and contains ₽ or RUB; for example, currency "RUB" goes to YooKassa
     * while "USD" falls back to the store purchase.
     */
    fun isNotForYooKassa(storeItem: StoreItem): Boolean {
        if (!BuildConfig.YOOKASSA_BILLING) {
            return true
        }
        if (!StorePlatform.googlePlay) {
            return true
        }
        if (storeItem.currency.isEmpty()) {
            return true
        }
        if (!storeItem.currency.contains("₽") && !storeItem.currency.contains("RUB")){
            return true
        }
        return false
    }

    /**
     * Strips plain, no-break and narrow no-break spaces and the currency markers so only the
     * number remains; for example, "1 490 ₽" becomes "1490". Decimal separators are left as they
     * are.
     */
    private fun formatPrice(storeItem: StoreItem) {
        storeItem.price = storeItem.price.replace(" ", "")
        storeItem.price = storeItem.price.replace("\u00a0", "")
        storeItem.price = storeItem.price.replace("\u202F", "")
        storeItem.price = storeItem.price.replace("RUB", "")
        storeItem.price = storeItem.price.replace("₽", "")
    }

    fun purchaseInGameStoreItem(
        storeItem: StoreItem,
        srProductInfoJson: String,
        onComplete: ((String, String) -> Unit)?
    ) {
        if (isNotForYooKassa(storeItem)) {
            purchase(storeItem.sku, srProductInfoJson)
            return
        }
        // The currency is normalised to RUB and the price cleaned before YooKassaBilling reads the
        // item, and this changes the caller's StoreItem itself.
        storeItem.currency = "RUB"
        formatPrice(storeItem)

        // Replacing the field drops any earlier YooKassa billing, so later activity results reach
        // only this one.
        billingYooMoney = YooKassaBilling(activity, storeItem, customerId)
        billingYooMoney!!.purchase(onComplete)
    }

    private fun showToken(data: Intent?) {
        if (data != null) {
            val result = Checkout.createTokenizationResult(data)

            val token = result.paymentToken
            helperFuncs.staticFields.showQuickToast("Успешно!")
        } else {
            showError()
        }
    }

    private fun showError() {
        helperFuncs.staticFields.showQuickToast("Ошибка!")
    }
}
