package org.valbero.audiocues.util

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.app.PendingIntent
import androidx.activity.ComponentActivity
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.android.vending.billing.IInAppBillingService
import org.json.JSONObject
import org.valbero.audiocues.R
import org.valbero.audiocues.dialogs.QzAlertDialog
import org.valbero.audiocues.dialogs.YesNoDialog
import org.valbero.audiocues.util.InAppPurchaseHelper.UNLIMITED_PRODUCT_KEY

/**
 * The "unlimited" purchase and the free edition's limits, on the store's billing service. Binds
 * the service as on a phone; while no store answers, nothing is owned and the limits hold.
 * Must be created before the activity starts, since it registers for the purchase result.
 */
class BillingHelper(private val activity: Activity) : ServiceConnection {

    interface BillingHelperClient {
        fun notifyUnlimitedPurchased(success: Boolean)
        fun notifyUnlimitedConsumed(success: Boolean)
    }

    private val client = activity as BillingHelperClient
    private var billingService: IInAppBillingService? = null
    private var purchaseHelper: InAppPurchaseHelper? = null
    private var responseCode = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE

    private val purchaseLauncher = (activity as ComponentActivity).registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        val data = result.data
        responseCode = data?.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR) ?: BILLING_RESPONSE_RESULT_USER_CANCELED
        val purchased = result.resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK
        if (purchased) {
            val purchaseData = JSONObject(data?.getStringExtra("INAPP_PURCHASE_DATA") ?: "{}")
            purchaseHelper?.setUnlimitedProductOwned(purchaseData.optString("purchaseToken"))
        }
        client.notifyUnlimitedPurchased(purchased)
    }

    val hasGooglePlay: Boolean
        get() = purchaseHelper != null

    val unlimitedOwned: Boolean
        get() = InAppPurchaseHelper.unlimitedFeaturesOwned(purchaseHelper)

    val unlimitedSkuPrice: String
        get() = purchaseHelper?.getProduct(UNLIMITED_PRODUCT_KEY)?.price ?: ""

    init {
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending")
        activity.applicationContext.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        billingService = IInAppBillingService.Stub.asInterface(service)
        purchaseHelper = billingService?.let { InAppPurchaseHelper(activity, it, activity.packageName) }
        responseCode = if (purchaseHelper != null) BILLING_RESPONSE_RESULT_OK else BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        billingService = null
        purchaseHelper = null
        responseCode = BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE
    }

    /**
     * Request to purchase the Unlimited product via a Google Play dialog, or tells that purchases
     * need Google Play when no store answers.
     */
    fun askAboutUnlimited() {
        val supportFragmentManager = (activity as FragmentActivity).supportFragmentManager
        if (this.hasGooglePlay) {

            val price = this.unlimitedSkuPrice
            // The "confirm_purchase_unlimited" tag routes a yes answer to the purchase flow in
            // the activity's onYesNoDialogResponse.
            YesNoDialog.display(
                supportFragmentManager,
                activity.getString(R.string.show_limit),
                activity.getString(R.string.in_app_message_limits, price),
                CONFIRM_PURCHASE_UNLIMITED
            )
        } else {
            val title = activity.getString(R.string.error_play_store_not_found, this.getResponseCodeLabel())
            val message = activity.getString(R.string.play_store_required)
            QzAlertDialog.newInstance(title, message, false)
                .show(supportFragmentManager, null)
        }
    }

    fun getResponseCodeLabel(): String = RESPONSE_LABELS.getOrElse(responseCode) { "Error $responseCode" }

    fun okToAddCues(currentCount: Int, adding: Int): Boolean =
        unlimitedOwned || currentCount + adding <= Constants.MAX_CUES_FREE_EDITION

    fun okToAddShow(showCount: Long): Boolean =
        unlimitedOwned || showCount < Constants.MAX_SHOWS_FREE_EDITION

    fun purchaseUnlimitedProduct(activity: Activity) {
        val buyIntent = try {
            billingService?.getBuyIntent(API_VERSION, activity.packageName, UNLIMITED_PRODUCT_KEY, "inapp", "")
        } catch (e: Exception) {
            null
        }
        responseCode = buyIntent?.getInt(RESPONSE_CODE) ?: BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
        @Suppress("DEPRECATION")
        val pendingIntent = buyIntent?.getParcelable<PendingIntent>("BUY_INTENT")
        if (responseCode == BILLING_RESPONSE_RESULT_OK && pendingIntent != null) {
            purchaseLauncher.launch(IntentSenderRequest.Builder(pendingIntent).build())
        } else {
            client.notifyUnlimitedPurchased(false)
        }
    }

    fun consumeUnlimitedPurchase() {
        val owned = unlimitedOwned
        if (owned) purchaseHelper?.consumeUnlimitedProduct()
        client.notifyUnlimitedConsumed(owned)
    }

    companion object {
        private const val API_VERSION = 3
        private const val RESPONSE_CODE = "RESPONSE_CODE"
        private const val BILLING_RESPONSE_RESULT_OK = 0
        private const val BILLING_RESPONSE_RESULT_USER_CANCELED = 1
        private const val BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2
        private const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3
        private const val BILLING_RESPONSE_RESULT_ERROR = 6
        private val RESPONSE_LABELS = listOf(
            "OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
            "Developer error", "Error", "Item already owned", "Item not owned"
        )
    }
}
