/*
 * Wraps the Play Billing client so the app can read its active subscription purchases as an Rx
 * list and close the connection when finished. Construction builds the client with the caller's
 * update listener and opens a connection that restarts itself after a disconnect. loadPurchases
 * goes through getPurchaseProducts to query subscriptions, and onDestroy stops reconnecting and
 * ends the client.
 */
package app.billing

import android.app.Activity
import by.melvono.core.service.api.ApiServerInterface
import by.dalviria.android.app.BaseApplication
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import java.util.Collections
import model.PurchaseInfo
import app.purchase.PurchaseProvider
import io.reactivex.Observable
import io.reactivex.Single

class BillingManager @JvmOverloads constructor(
    val activity: Activity,
    listener: PurchasesUpdatedListener,
    val serverApi: ApiServerInterface = BaseApplication.getInstance().api.tutByClientApi
) : PurchaseProvider {
    /**
     * Set only by onDestroy; the disconnect handler reads it so that a closed client is not
     * reopened.
     */
    private var destroyed : Boolean = false
    private val billingClient: BillingClient

    init {
        billingClient = BillingClient.newBuilder(activity)
            .setListener(listener)
            .enablePendingPurchases()
            .build()

        // Setup results are ignored; only a disconnect triggers action, which reconnects with this
        // same listener object.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {
                if (!destroyed) {
                    billingClient.startConnection(this);
                }
            }
        })
    }

    /**
     * Each purchase yields one PurchaseInfo per product id, so purchases with products [a, b] and
     * [c] give three entries; any error ends in an empty list instead.
     */
    override fun loadPurchases(): Single<List<PurchaseInfo>> {
        return getPurchaseProducts()
            .flatMapObservable<Purchase> { purchases -> Observable.fromIterable(purchases) }
            .flatMap { purchase -> Observable.fromIterable(purchase.products) }
            .map { PurchaseInfo(it) }
            .toList()
            .onErrorReturn { Collections.emptyList() }
    }

    /**
     * The billing result code is dropped, and the purchase list from the callback is emitted as it
     * stands.
     */
    private fun getPurchaseProducts(): Single<List<Purchase>> {
        return Single.create<List<Purchase>> {
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
            ) { _, purchases -> it.onSuccess(purchases) }
        }
    }

    override fun onDestroy() {
        // The flag is set before ending the connection, so a later disconnect callback does not
        // start it again.
        destroyed = true
        billingClient.endConnection()
    }
}
