/*
 * Checks the free edition's cue and show limits as MainActivity enforces them. The limits are
 * tried with no store bound and with an in-process OwnedStore that reports "unlimited" as owned.
 * startWith seeds the shows and cues and makes the first show current. It then either routes the
 * store's bind intent to OwnedStore or declares that intent unbindable, and only after that starts
 * MainActivity. For the owned case it waits until BillingHelper reports unlimitedOwned;
 * BillingHelper is read from MainActivity's private field by reflection.
 */
package org.valbero.audiocues.util

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import com.android.vending.billing.IInAppBillingService
import org.valbero.audiocues.AppTestSupport
import org.valbero.audiocues.R
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.dialogs.QzAlertDialog
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.Show
import org.valbero.audiocues.ui.editcue.CueEditActivity
import org.valbero.audiocues.ui.main.MainActivity

/**
 * The free edition's limits as MainActivity applies them, with no store and, from the tests alone,
 * with a store that answers that "unlimited" is owned.
 */
@RunWith(RobolectricTestRunner::class)
class BillingLimitsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A store that has sold "unlimited" to this user. */
    private class OwnedStore : IInAppBillingService.Stub() {
        // Answers with RESPONSE_CODE 0 and one product entry.
        override fun getSkuDetails(apiVersion: Int, packageName: String, type: String, skus: Bundle) = Bundle().apply {
            putInt("RESPONSE_CODE", 0)
            putStringArrayList("DETAILS_LIST", arrayListOf("""{"productId":"unlimited","price":"€2","title":"Unlimited","description":"All"}"""))
        }
        // Lists the owned item alongside one purchase data entry.
        override fun getPurchases(apiVersion: Int, packageName: String, type: String, token: String?) = Bundle().apply {
            putStringArrayList("INAPP_PURCHASE_ITEM_LIST", arrayListOf("unlimited"))
            putStringArrayList("INAPP_PURCHASE_DATA_LIST", arrayListOf("""{"purchaseToken":"token"}"""))
        }
        // Minimal answers for the rest of the interface.
        override fun consumePurchase(apiVersion: Int, packageName: String, token: String) = 0
        override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, payload: String) = Bundle()
    }

    @Before
    fun setUp() = AppTestSupport.resetProcess()

    private fun startWith(shows: Int, cues: Int, owned: Boolean): MainActivity {
        // Opened here and closed before the activity starts.
        val dataSource = QzDataSource(app).apply { open() }
        repeat(shows) { n ->
            val show = Show(showTitle = "Show $n of $shows")
            dataSource.createShow(show)
            // Only the first show gets cues and becomes current. With cues = 10 it holds indexes 0
            // to 9, so the next cue would be the eleventh.
            if (n == 0) {
                repeat(cues) { dataSource.createCue(Cue(showId = show.showId, cueIndex = it, title = "Cue $it")) }
                PreferencesHelper.getInstance(app).apply { currentShowId = show.showId; currentShowTitle = show.showTitle }
            }
        }
        dataSource.close()
        // The intent that the store binding is matched against.
        val storeIntent = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        if (owned) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                storeIntent, ComponentName("com.android.vending", "Billing"), OwnedStore())
        } else {
            // Binding to the store fails, so billing is unavailable.
            shadowOf(app).declareActionUnbindable(storeIntent.action)
        }
        AppTestSupport.bindableService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Returns at once when nothing is owned.
        AppTestSupport.waitUntil { !owned || billingHelper(activity).unlimitedOwned }
        return activity
    }

    /**
     * Reads the private field by its name, so renaming that field breaks these tests.
     */
    private fun billingHelper(activity: MainActivity) = MainActivity::class.java.getDeclaredField("billingHelper")
        .apply { isAccessible = true }.get(activity) as BillingHelper


    @Test
    fun withoutAStoreAnEleventhCueAndAThirdShowAreRefusedWithTheStoreMessage() {
        // Two shows and ten cues sit exactly at the free limits, so both adds are refused.
        val activity = startWith(shows = 2, cues = 10, owned = false)
        val noStore = app.getString(R.string.error_play_store_not_found, "Billing unavailable")

        activity.onOptionsItemSelected(RoboMenuItem(R.id.new_cue_audio))
        AppTestSupport.idle()
        // CueEditActivity was not started.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(noStore, AppTestSupport.alertTitle(activity))

        // The first alert is dismissed so that the next title read comes from the show refusal.
        activity.supportFragmentManager.fragments.filterIsInstance<QzAlertDialog>().forEach { it.dismissNow() }
        activity.onNavigationItemSelected(RoboMenuItem(R.id.action_add_show))
        AppTestSupport.idle()
        assertEquals(noStore, AppTestSupport.alertTitle(activity))
    }

    @Test
    fun underTheFreeLimitsACueCanBeAdded() {
        // One show with nine cues, so the next cue is the tenth and is allowed.
        val activity = startWith(shows = 1, cues = 9, owned = false)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.new_cue_audio))
        assertEquals(CueEditActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun withUnlimitedOwnedCuesAndShowsCanBeAddedPastTheFreeLimits() {
        // Three shows and ten cues, already past both free limits.
        val activity = startWith(shows = 3, cues = 10, owned = true)
        println("DEBUG owned=" + billingHelper(activity).unlimitedOwned)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.new_cue_audio))
        assertEquals(CueEditActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.onNavigationItemSelected(RoboMenuItem(R.id.action_add_show))
        AppTestSupport.idle()
        // The create-show dialog opens instead of an alert.
        assertEquals("create_show_dialog", activity.supportFragmentManager.fragments.last().tag)
    }
}
