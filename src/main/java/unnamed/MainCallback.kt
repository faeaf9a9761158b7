/*
 * Serves two roles, chosen by the constructor. With a menu it observes a Boolean and mirrors it
 * into the inspect-mode check. With an activity it receives SKU details and launches the purchase.
 * The field for the other role stays null, so calls meant for that role return without effect.
 */
package unnamed

import android.view.Menu
import androidx.lifecycle.Observer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.galrerel.webeditor.R
import com.galrerel.webeditor.activity.MainActivity

/** Keeps the inspect-mode item in step with the view model, or starts the purchase of the SKU it is given. */
class MainCallback private constructor(private val menu: Menu?, private val activity: MainActivity?) :
    Observer<Boolean>, SkuDetailsResponseListener {
    constructor(menu: Menu) : this(menu, null)
    constructor(activity: MainActivity) : this(null, activity)

    override fun onChanged(value: Boolean?) {
        // A null value counts as unchecked.
        menu?.findItem(R.id.inspect_mode)?.isChecked = value == true
    }

    override fun onSkuDetailsResponse(result: BillingResult, details: MutableList<SkuDetails>?) {
        val activity = activity ?: return
        if (result.responseCode != BillingClient.BillingResponseCode.OK || details.isNullOrEmpty()) return
        // Only the first SKU in the list is offered, and only after an OK response with at least
        // one entry.
        activity.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details[0]).build())
    }
}
