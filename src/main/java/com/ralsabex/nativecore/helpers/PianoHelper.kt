/*
 * Keeps Google Play subscription purchases in step with Piano. A purchase's first product id
 * becomes a Piano term id through skuMap. Purchases that lack granted access are registered with
 * Piano's external verified conversion API, then acknowledged in Play Billing and reported to
 * Galrerel. Every user-scoped call first gets a user reference from SmaugHelper, runs its network
 * request in background work through onBgWithArg, and hands the result to the caller's callback
 * after execution. Instances come only from the companion's init, which also adds a user status
 * listener that runs checkInventory whenever an account is present.
 */
package com.ralsabex.nativecore.helpers

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import com.android.billingclient.api.Purchase
import com.ralsabex.nativecore.User
import com.ralsabex.nativecore.models.GalrerelServiceModel
import io.piano.android.api.PianoClient
import io.piano.android.api.anon.model.AccessDTO
import io.piano.android.api.anon.model.TermConversion
import io.piano.android.api.anon.model.UserSubscription
import io.piano.android.composer.Composer
import org.json.JSONObject

class PianoHelper private constructor(context: Context, appId: String, apiToken: String, debug: Boolean) {
    val context: Context
    val aid: String
    /**
     * Nothing in this class writes to it; termId(purchase) returns an empty string for any product
     * id missing from it.
     */
    @JvmField
    val skuMap = HashMap<String, String>()
    val pianoClient: PianoClient
    val smaugHelper: SmaugHelper

    init {
        // Keeps the application context, since the helper lives on in the companion's static
        // field.
        this.context = context.applicationContext
        // The debug flag only picks the sandbox or production base URL and Composer endpoint; aid
        // is appId either way.
        if (debug) {
            aid = appId
            pianoClient = PianoClient("https://sandbox.piano.io/")
            Composer.init(context, aid, Composer.Endpoint.SANDBOX)
        } else {
            aid = appId
            pianoClient = PianoClient("https://api.piano.io/")
            Composer.init(context, appId, Composer.Endpoint.PRODUCTION)
        }
        smaugHelper = SmaugHelper(context)
        // If a user is already signed in when the helper is built, store purchases are synced at
        // once.
        User.current { account: User.Account? ->
            if (account != null) {
                checkInventory()
            }
        }
    }

    /**
     * Passes a null argument, so action always receives null.
     */
    private fun <O, I> onBg(callback: (O) -> Unit, action: (I?) -> O) =
        onBgWithArg(callback, null, action)

    /**
     * The action runs on the shared thread pool with arg as its single vararg, and the callback
     * gets its return value in onPostExecute.
     */
    private fun <O, I> onBgWithArg(callback: (O) -> Unit, arg: I?, action: (I?) -> O) {
        object : AsyncTask<I?, Void?, O>() {
            override fun doInBackground(vararg params: I?): O {
                return action(params.firstOrNull())
            }

            override fun onPostExecute(result: O) {
                callback(result)
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arg)
    }

    fun checkInventory() {
        Log.d(TAG, "checkInventory")
        val playBillingHelper = PlayBillingHelper(context)
        // Only a result of 0 goes on to read the user's store subscriptions; any other value is
        // logged and nothing is synced. The inventory callback here is empty.
        playBillingHelper.withConnection { result ->
            if (result == 0) {
                playBillingHelper.userSubs { subs ->
                    inventory(subs){}
                }
            } else {
                Log.d(TAG, "Can't sync user subs from store, got: $result")
            }
        }
    }

    /**
     * A null rid does nothing. Otherwise only the first Galrerel conversion whose piano_rid equals
     * the rid is reported.
     */
    private fun galrerelConversion(pianoRid: String?) = pianoRid?.let { rid ->
        // Evaluated now when remote config has loaded, else when loading completes, with the
        // services it left.
        RemoteConfigHelper.instance.get<Map<String, GalrerelServiceModel>>("services") { services: Map<String, GalrerelServiceModel>? ->
            Log.i(TAG, "galrerelConversion for: $rid")
            // Nothing is reported when services is null, has no "galrerel" entry, or that entry is
            // disabled.
            services?.get("galrerel")?.let { galrerel ->
                if (galrerel.enabled) {
                    galrerel.conversions.firstOrNull { it.piano_rid == rid }?.let { conversion ->
                        Log.i(TAG, "galrerelConversion: ${conversion.name}")
                        GalrerelHelper(context).conversion(conversion.name)
                    }
                }
            }
        }

        // Makes the let block yield Unit, so the function returns Unit for a rid and null for a
        // null rid.
        Unit
    }

    /**
     * The request runs synchronously, so this is only called from background actions.
     * Acknowledging the purchase and reporting to Galrerel happen only after Piano returns a
     * conversion. On an exception or an empty body this returns null and both are skipped.
     */
    private fun externalVerifiedCreate(ref: String?, purchase: Purchase): TermConversion? {
        Log.i(TAG, "externalVerifiedCreate(): $purchase")
        return try {
            // Sends the user ref as the last argument. termId can be an empty string when the
            // product is not in skuMap.
            pianoClient.conversionExternalApi.externalVerifiedCreate(
                aid,
                termId(purchase),
                fieldsForPurchase(purchase),
                null, null, ref
            ).execute().body()?.data
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "$e")
            null
        }?.also { result ->
            PlayBillingHelper(context).acknowledgeSubscription(purchase)
            galrerelConversion(result.term?.resource?.rid)
        }
    }

    /**
     * Reads the first page of the user's Piano conversions (offset 0, up to 100). It then
     * registers each PURCHASED item whose term has no conversion or no granted access. For
     * example, with skuMap {"gold" -> "T1"} and a T1 conversion whose granted is false, a
     * purchased "gold" item is sent to externalVerifiedCreate.
     */
    fun inventory(list: List<Purchase>, callback: (List<Purchase?>) -> Unit) {
        smaugHelper.userRef { uid ->
            Log.d(TAG, "inventory with: $list")
            Log.d(TAG, "skuMap: $skuMap")
            onBgWithArg(callback, list) { payload ->
                val pianoSubs = try {
                    pianoClient.conversionApi.list(aid, 0, 100, null, null, uid)
                        .execute().body()?.data
                } catch (e: java.lang.Exception) {
                    Log.e(TAG, "inventory piano get", e)
                    // A failed request counts as having no conversions, so every purchased item is
                    // registered again.
                    emptyList<TermConversion>()
                } ?: emptyList()

                payload?.filter { purchase -> purchase.purchaseState == Purchase.PurchaseState.PURCHASED }
                    ?.forEach { purchase ->
                        val termId = termId(purchase)
                        val pianoSub = pianoSubs.find { it.term?.termId == termId }
                        // Short-circuit evaluation means the non-null assertion runs only once
                        // granted is known not to be null.
                        val needsUpdate = (pianoSub == null)
                            || (pianoSub.userAccess?.granted == null)
                            || !(pianoSub.userAccess?.granted!!)

                        Log.d(TAG, "$termId needs update? --> $needsUpdate")

                        if (needsUpdate) {
                            externalVerifiedCreate(uid, purchase)?.let {
                                Log.d(TAG, "Access granted to $termId")
                            } ?: Log.e(TAG, "inventory item update")
                        }
                    }
                // The callback receives the full list it was given, including items that are not
                // purchased, and not just the updated ones.
                if (payload == null) emptyList() else payload
            }
        }
    }

    /**
     * The callback receives the Piano conversion, or null when the request fails or returns no
     * body.
     */
    fun termConversion(purchase: Purchase, callback: (TermConversion?) -> Unit) {
        smaugHelper.userRef { uid ->
            onBgWithArg(callback, purchase) { payload ->
                if (payload != null) externalVerifiedCreate(uid, payload) else null
            }
        }
    }

    /**
     * Uses only the first product id, and looks up the key "NULL" when there is none. For example,
     * products ["gold"] with {"gold" -> "T1"} gives "T1", and an unmapped id gives "".
     */
    fun termId(purchase: Purchase) =
        skuMap[purchase.products.run { if (size > 0) get(0) else "NULL" }] ?: ""

    // Reverse lookup: the first sku mapped to the given term id
    fun termId(sku: String) = skuMap.filterValues { it == sku }.keys.firstOrNull() ?: ""

    /**
     * Builds the body Piano verifies: the purchase's original JSON and its signature under two
     * fixed keys. If building it throws, "{}" is used.
     */
    fun fieldsForPurchase(purchase: Purchase) = try {
        JSONObject().apply {
            put("INAPP_PURCHASE_DATA", purchase.originalJson)
            put("INAPP_DATA_SIGNATURE", purchase.signature)
        }.toString()
    } catch (e: java.lang.Exception) {
        Log.e(TAG, "fieldsForPurchase: $purchase", e)
        "{}"
    }

    /**
     * Fetches the first page (offset 0, up to 100) of the user's accesses. An exception or an
     * empty body gives an empty list.
     */
    private fun accessesFromPianoApi(ref: String?) = try {
        pianoClient.accessApi.list(
            aid,
            0,
            100,
            true,
            true,
            false,
            null,
            null,
            ref
        ).execute().body()?.data ?: emptyList()
    } catch (e: java.lang.Exception) {
        Log.e(TAG, "accessesFromPiano", e)
        emptyList<AccessDTO>()
    }

    /**
     * The result is true only if a non-cancelled subscription with a term matches the looked-up
     * term id. A null payload gives false.
     */
    fun userHasAccess(sku: String, callback: (Boolean) -> Unit) {
        smaugHelper.userRef { ref ->
            Log.d(TAG, "userHasAccess? sku: $sku")
            onBgWithArg(callback, sku) { payload ->
                var rv = false

                if (payload != null) {
                    val pianoSubs = (try {
                        pianoClient.subscriptionApi.list(aid, null, null, ref)
                            .execute().body()?.data
                    } catch (e: java.lang.Exception) {
                        Log.e(TAG, "userHasAccess: getting list", e)
                        emptyList<UserSubscription>()
                    } ?: emptyList())
                        .filter { item ->
                            (item.term != null) && (item.status != UserSubscription.Status.CANCELLED)
                        }

                    // payload is a String, so this calls the reverse-lookup overload of termId,
                    // not the purchase one.
                    val hasSubToTerm = pianoSubs.find { it.term?.termId == termId(payload) }

                    rv = hasSubToTerm != null
                    if (rv) Log.d(TAG, "access granted to: ${termId(payload)}")
                }

                rv
            }
        }
    }

    fun userAccesses(callback: (List<AccessDTO>) -> Unit) {
        smaugHelper.userRef { ref ->
            Log.d(TAG, "userAccesses()")
            onBg<List<AccessDTO>, Unit>(callback) {
                val rv = accessesFromPianoApi(ref)
                Log.d(TAG, "userAccesses --> $rv")
                rv
            }
        }
    }

    fun userHasGenericAccess(callback: (Boolean) -> Unit) {
        smaugHelper.userRef { ref ->
            Log.d(TAG, "userHasGenericAccess()")
            onBg<Boolean, Unit>(callback) {
                // True as soon as any access on the first page has granted == true; a null granted
                // counts as not granted.
                val generic = accessesFromPianoApi(ref).firstOrNull { it.granted == true }
                val rv = generic?.let {
                    Log.d(TAG, "granted by: ${it.accessId}")
                    true
                } ?: false
                Log.d(TAG, "userHasGenericAccess --> $rv")
                rv
            }
        }
    }

    /**
     * Returns the user's subscription list unfiltered, with cancelled ones included. Errors give
     * an empty list.
     */
    fun userSubs(callback: (List<UserSubscription>) -> Unit) {
        smaugHelper.userRef { uid ->
            onBg<List<UserSubscription>, Unit>(callback) { payload ->
                val rv = try {
                    pianoClient.subscriptionApi
                        .list(aid, null, null, uid).execute().body()?.data ?: emptyList()
                } catch (e: java.lang.Exception) {
                    Log.e(TAG, "userSubs", e)
                    emptyList()
                }
                Log.d(TAG, "userSubs ---> $rv")
                rv
            }
        }
    }

    companion object {
        const val TAG = "PianoHelper"
        const val USER_SUBS_NONE = -1
        const val USER_SUBS_ANDROID = 0
        const val USER_SUBS_IOS = 1
        const val USER_SUBS_OTHER = 2

        /**
         * Stays null until init runs, so getInstance returns null before then.
         */
        private var instance: PianoHelper? = null

        @JvmStatic
        fun init(context: Context, appId: String, apiToken: String, debug: Boolean) {
            // Each call builds a new helper and adds another status listener. The constructor
            // itself may also start a sync when a user is already signed in.
            synchronized(this) {
                val ph = PianoHelper(context, appId, apiToken, debug)
                User.addStatusListener(object : User.StatusListener {
                    override fun onChange(account: User.Account?) {
                        if (account != null) {
                            ph.checkInventory()
                        }
                    }
                })
                instance = ph
            }
        }

        @JvmStatic
        fun getInstance() = synchronized(this) {
            // Every call starts a store sync on the current instance when a user is signed in,
            // before returning it.
            User.current { account ->
                if (account != null) instance?.checkInventory()
            }
            instance
        }
    }
}
