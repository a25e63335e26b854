/*
 * Wraps a Play Billing client to launch subscription purchases, query owned subscriptions and
 * product details, acknowledge purchases and hand purchase results back to callers. Public calls
 * first go through withConnection, which reuses a ready client or starts a connection. After a
 * successful launch, subscribe stores its callback in pendingPurchaseListener. onPurchasesUpdated,
 * registered as the client's listener, later builds a PurchaseData, adds a PianoHelper term
 * conversion id and the first pricing phase's price, invokes that stored callback and clears it.
 * Only one pending callback is held, so a second launch before the first result replaces the
 * earlier caller's callback.
 */
package com.ralsabex.nativecore.helpers

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams

//-- Google Play Billing Helper

class PlayBillingHelper(context: Context) : PurchasesUpdatedListener {

    companion object {
        const val TAG = "PlayBillingHelper"
    }

    //-----------------------------------

    class PurchaseData(
        val resultCode: Int,
        val purchase: Purchase?,
        val pianoTermConversionId: String?,
        var price: String? = null
    ) {
        /**
         * Computed once when the object is built; any code not matched below, for example a
         * negative or new value, gives "UNKNOWN".
         */
        val resultMessage: String = when (resultCode) {
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
            BillingClient.BillingResponseCode.OK -> "OK"
            BillingClient.BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
            BillingClient.BillingResponseCode.ERROR -> "ERROR"
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
            else -> "UNKNOWN"
        }
    }

    //-----------------------------------
    //-- Vars

    val billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .enablePrepaidPlans()
            .build())
        .build()


    /**
     * Holds the subscribe caller's callback between a successful launch and the asynchronous
     * onPurchasesUpdated. It is set only when launchBillingFlow returned OK, and it is cleared
     * after each invocation so a result is delivered at most once. When it is null, results
     * arriving in onPurchasesUpdated are dropped.
     */
    var pendingPurchaseListener: ((PurchaseData) -> Unit)? = null


    //-----------------------------------
    //-----------------------------------
    //-----------------------------------

    /**
     * Opens the Google Play paywall for a subscription. Returns a [PurchaseData] object with data.
     *
     * @param activity: Activity
     * @param sku: SKU/Google Play product id
     * @param callback: A block of code to be executed
     */
    fun subscribe(activity: Activity, sku: String, callback: (PurchaseData)-> Unit) {
        // Steps run in order: connect, fetch the SUBS product details, query owned subscriptions,
        // attach replacement params, then launch. Each failure path calls the callback directly,
        // and the success path defers it to onPurchasesUpdated.
        withConnection { responseCode ->

            Log.d(TAG, "subscribe() -> $sku")

            // A failed connection is reported with its code and no purchase, and nothing further
            // is queried.
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "Code: $responseCode")
                callback(PurchaseData(responseCode, null, null))
            }
            else {
                this.productDetails(sku, BillingClient.ProductType.SUBS) { responseCode, productDetails ->

                    Log.i(TAG, "details: $responseCode -> $productDetails")

                    // Details are also null when the query returns an empty list, and the query's
                    // own response code is passed on unchanged.
                    if (productDetails != null) {

                        val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)

                        // We assume we will play the first, base offer
                        productDetails.subscriptionOfferDetails?.firstOrNull()?.let {
                            // Without any subscriptionOfferDetails, no offer token is set and the
                            // builder keeps only the product details.
                            productDetailsParamsBuilder.setOfferToken(it.offerToken)
                        }

                        val launchFlowParamsBuilder = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(
                                listOf(productDetailsParamsBuilder.build())
                            )

                        //--

                        var oldSku = ""
                        // The connection is already up here, so userSubs queries the client rather
                        // than taking its not-ready branch.
                        this.userSubs { purchases ->

                            Log.i(TAG, "subs: $purchases")

                            // Only the first owned subscription is treated as the one being
                            // replaced; its purchase token turns the flow into a subscription
                            // update instead of a fresh purchase.
                            purchases.firstOrNull()?.let {

                                Log.d(TAG, "Has old sku: ${it.products}")

                                val updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldPurchaseToken(it.purchaseToken)
                                    .build()

                                launchFlowParamsBuilder.setSubscriptionUpdateParams(updateParams)

                                oldSku = it.products.firstOrNull() ?: ""
                            }

                            // Is the user subscribing to the same product?
                            if (oldSku == sku) {

                                // When the owned product equals the requested sku, no billing flow
                                // is launched at all.
                                Log.w(TAG, "Item already owned")

                                // This may happen if the user tries to restore a subscription while a valid one exists
                                // We return ITEM_ALREADY_OWNED, and ensure entitlements

                                PianoHelper.getInstance()?.checkInventory()

                                callback(PurchaseData(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, null, null))
                            }
                            else {

                                val flowParams = launchFlowParamsBuilder.build()

                                Log.d(TAG, "Will launch billing flow with params: $flowParams")

                                // launchBillingFlow only reports whether the flow could start; the
                                // purchase outcome arrives later through onPurchasesUpdated.
                                val result = billingClient.launchBillingFlow(activity, flowParams)

                                Log.d(TAG, "Launch result: ${result.responseCode}")

                                // For example, a launch rejected with DEVELOPER_ERROR reaches the
                                // caller immediately, and pendingPurchaseListener stays untouched.
                                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                                    callback(PurchaseData(result.responseCode, null, null))
                                }
                                else {
                                    // this callback will be called by listener
                                    pendingPurchaseListener = callback
                                }
                            }

                        }
                    }
                    else {
                        callback(PurchaseData(responseCode, null, null))
                    }
                }

            }
        }
    }


    /**
     * Returns User active subscriptions
     *
     * @param callback: Function / Block of code
     */
    fun userSubs(callback: (List<Purchase>)->Unit) {

        // Returns an empty list without connecting, so callers cannot tell a client that is not
        // ready from a user with no subscriptions.
        if (!billingClient.isReady) {
            Log.e(TAG, "userSubs(): billingClient not ready")
            callback(listOf())
            return
        }

        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()

        Log.i(TAG, "query client for $params")

        // The BillingResult is only received, not checked; the purchase list is passed through as
        // delivered.
        billingClient.queryPurchasesAsync(params, object: PurchasesResponseListener {
            override fun onQueryPurchasesResponse(result: BillingResult, purchases: MutableList<Purchase>) {
                Log.i(TAG, "purchases: $purchases")
                callback(purchases)
            }
        })
    }


    /**
     * Main function for the Playstore Billing Helper class.
     *
     * If a connection to Google is already established, the callback is executed
     * with the OK response code, otherwise a new connection attempt is made and the
     * callback is executed with its response code.
     *
     * @param callback: A block of code to be executed
     */
    fun withConnection(callback: (Int) -> Unit ) {
        // Check if the client is ready
        Log.i(TAG, "client ready? ${billingClient.isReady}")
        // A ready client short-circuits with OK, so the callback runs synchronously on the calling
        // thread.
        if (billingClient.isReady) {
            callback(BillingClient.BillingResponseCode.OK)
            return
        }

        // If not, start connection
        Log.i(TAG, "waiting for connection")
        // The setup result is delivered through onBillingSetupFinished. A disconnect does nothing
        // here, and the next withConnection call sees isReady false and starts a new connection.
        billingClient.startConnection( object: BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.i(TAG, "setup finished: ${billingResult.responseCode}")
                callback(billingResult.responseCode)
            }

        })
    }


    /**
     * Given a SKU, checks for available details.
     *
     * @param sku: SKU / Google Play product id.
     * @param callback: Function / Block of code
     */
    fun productDetails(sku: String, productType: String, callback: (Int, ProductDetails?) -> Unit) {

        // Query Purchase Details

        val product = QueryProductDetailsParams.Product.newBuilder().setProductType(productType).setProductId(sku).build()

        // Exactly one product is queried, so at most one details entry is expected back.
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()

        billingClient.queryProductDetailsAsync(params, object : ProductDetailsResponseListener {
            override fun onProductDetailsResponse(result: BillingResult, productDetailsResult: QueryProductDetailsResult) {

                // Only the first details entry is used; an empty list yields null together with
                // the query's response code.
                if (productDetailsResult.productDetailsList.size > 0) {
                    callback(result.responseCode, productDetailsResult.productDetailsList[0])
                }
                else {
                    callback(result.responseCode, null)
                }
            }
        })
    }


    /**
     * Acknowledges a purchase. If you don't acknowledge, the purchase will be revoked
     *
     * @param: A [Purchase] object
     */
    fun acknowledgeSubscription(purchase: Purchase) {

        // The acknowledge result is only logged and nothing is reported back to the caller.
        withConnection { responseCode ->
            Log.d(TAG, "acknowledgeSubscription() --> ${purchase.products}")

            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            billingClient.acknowledgePurchase(params) { billingResult ->
                Log.d(TAG, "Aknowledge result: ${billingResult.responseCode}")
            }
        }
    }


    /**
     * Returns if the User has an active subscription, even if not purchased in the same visit.
     *
     * @param callback: Function / Block of code
     */
    fun userHasActiveSubscription(callback: (Boolean)->Unit) {

        Log.d(TAG, "userHasActiveSubscription()")

        this.withConnection { result ->

            Log.d(TAG, "connection: ${result}")

            // A failed connection answers false rather than surfacing the error code.
            if (result == BillingClient.BillingResponseCode.OK) {
                this.userSubs { purchases ->

                    Log.d(TAG, "user subscriptions: ${purchases}")

                    // Only PURCHASED counts; a subscription still in PENDING state makes this
                    // false.
                    val hasPurchased = purchases.any {
                        it.purchaseState == Purchase.PurchaseState.PURCHASED
                    }

                    Log.d(TAG, "has PURCHASED? --> $hasPurchased")

                    callback(hasPurchased)
                }
            }
            else {
                callback(false)
            }
        }
    }

    //-----------------------------------
    //-----------------------------------
    //-- Helper

    /**
     * First price phase of a Subscription
     *
     * @return the [ProductDetails.PricingPhase] object, or null
     */
    fun firstPrice(subDetails: ProductDetails): ProductDetails.PricingPhase? {
        // Takes the first offer and then its first pricing phase. For an offer whose first phase
        // is a trial, the trial phase is returned rather than the later recurring phase; any
        // missing level yields null.
        return subDetails.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()
    }

    //-----------------------------------
    //-----------------------------------
    //-----------------------------------
    //-- PurchasesUpdatedListener override

    /**
     * Invoked when the purchase updates.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = result.responseCode
        Log.d(TAG, "onPurchasesUpdated: $responseCode. $purchases")
        // Only an OK result with at least one purchase goes on to conversion. USER_CANCELED,
        // errors and an empty or null list all fall to the else branch.
        if ((responseCode == BillingClient.BillingResponseCode.OK) && purchases != null && purchases.size > 0) {

            // Only the first purchase is converted. If getInstance() returns null the whole block
            // is skipped, so pendingPurchaseListener is neither invoked nor cleared.
            PianoHelper.getInstance()?.termConversion(purchases[0]) {

                if (it != null) {

                    // The result keeps the original OK code and the converted purchase, and price
                    // is filled in below when available.
                    val data = PurchaseData(responseCode, purchases[0], it.termConversionId)

                    purchases[0].products.firstOrNull()?.let { sku ->

                        // Check product details
                        this.productDetails(sku, BillingClient.ProductType.SUBS) { responseCode, productDetail ->
                            if (productDetail != null) {
                                // Uses the same first-offer, first-phase rule as firstPrice, so
                                // the reported formattedPrice is that phase's price.
                                val price = firstPrice(productDetail)
                                Log.d(TAG, "@@@ ${price}")
                                data.price = price?.formattedPrice
                            }

                            //-- Callback
                            pendingPurchaseListener?.invoke(data)
                            // Runs whether or not the details lookup succeeded, so a failed lookup
                            // still delivers the purchase, just with a null price.
                            pendingPurchaseListener = null
                        }
                    }
                    ?:
                    run {
                        // A purchase with no product id cannot be priced, so it is delivered
                        // without a price.
                        Log.w(TAG, "No purchase product id available")

                        //-- Callback
                        pendingPurchaseListener?.invoke(data)
                        pendingPurchaseListener = null
                    }
                }
                else {
                    // A failed conversion is reported as ERROR while the purchase itself is still
                    // attached, so the caller can retry or inspect it.
                    val data = PurchaseData(BillingClient.BillingResponseCode.ERROR, purchases[0], null)
                    Log.e(TAG, "Piano term conversion failure, original code: $responseCode")

                    //-- Callback
                    pendingPurchaseListener?.invoke(data)
                    pendingPurchaseListener = null
                }
            }

        }
        else {

            //-- Callback
            val data = PurchaseData(responseCode, null, null)
            // For example, a user cancelling gives resultMessage "USER_CANCELED" with a null
            // purchase.
            pendingPurchaseListener?.invoke(data)
            pendingPurchaseListener = null
        }
    }

}
