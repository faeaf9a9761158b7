/*
 * Checks the owned purchases.
 */
package unnamed

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.galrerel.webeditor.activity.MainActivity

/** Restores VIP from an owned subscription. */
class PurchasesListener(private val activity: MainActivity) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(result: BillingResult, purchases: MutableList<Purchase>) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        // A purchase counts only if it is in the PURCHASED state and its SKUs include "vip_subs";
        // pending purchases are ignored. This path never sets the flag back to false.
        if (purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED && it.skus.contains("vip_subs") }) {
            AppState.vipActive = true
            // The menu is rebuilt on the UI thread because the billing callback may arrive on
            // another thread.
            activity.runOnUiThread { activity.invalidateOptionsMenu() }
        }
    }
}
