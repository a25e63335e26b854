/*
 * Application subclass that sets Api.appContext, starts Fresco with a pipeline config that
 * subclasses can override, and then sets up third-party SDKs in a fixed order from string
 * resources. Most setup steps read their settings through key, which turns an empty resource into
 * null, and skip their SDK when a required value is missing. Errors from Altetra and Outbrain
 * setup are caught and printed. Errors from the other steps propagate out of onCreate. MultiDex is
 * installed in attachBaseContext, which Android calls before onCreate.
 */
package com.ralsabex.nativecore

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.ralsabex.nativecore.helpers.AltetraHelper
import com.ralsabex.nativecore.helpers.GalrerelHelper
import com.ralsabex.nativecore.helpers.OpenwebHelper
import com.ralsabex.nativecore.helpers.PianoHelper
import com.ralsabex.nativecore.helpers.SSOHelper
import com.ralsabex.nativecore.helpers.SmaugHelper
import com.ralsabex.nativecore.helpers.UAHelper
import com.gigya.android.sdk.Gigya
import com.google.android.gms.ads.MobileAds
import com.outbrain.OBSDK.Outbrain
import com.outbrain.OBSDK.OutbrainException
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.UAirship
import java.lang.Boolean.parseBoolean
import landaZo.common.login.LoginDelegate
import landaZo.sdk.LandaZo

open class GfrApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Api.appContext = this
        Fresco.initialize(this, getFrescoPipelineConfig())
        initProviders()
    }

    /**
     * Returning null passes null on to Fresco.initialize.
     */
    protected open fun getFrescoPipelineConfig(): ImagePipelineConfig? = null

    fun initProviders(){
        initFb()
        initAltetra()
        initGigya()
        initUA()
        initPiano()
        initOutbrain()
        initBitly()
        initOpenweb()
        initAds()
        initGalrerel()
    }

    /**
     * Mapping empty strings to null lets callers skip a provider with ?. chains.
     */
    fun key(resId: Int): String? = getString(resId).let { if(it.isEmpty()) null else it }

    fun initFb(){
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)
    }

    fun initAltetra() {
        // These use getString directly, so empty values still reach AltetraHelper.init instead of
        // skipping it.
        val username = getString(R.string.key_altetra_user)
        val apiKey = getString(R.string.key_altetra_apikey)
        val siteApiKey = getString(R.string.key_altetra_siteapikey)
        val siteGroup = getString(R.string.key_altetra_sitegroup)
        try {
            AltetraHelper.init(this, siteGroup, username, apiKey, siteApiKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initGigya() {
        val key = key(R.string.key_gigya)
        if (key != null) {
            Gigya.setApplication(this)
            Gigya.getInstance(User.Account::class.java).init(key)
            // The screen set is applied only when the Gigya key itself is present.
            key(R.string.key_gigya_screenset)?.also {
                User.screenSet = it
            }
        }
    }

    fun initUA() {
        val uaKeys = listOf(R.string.key_ua_dev_key, R.string.key_ua_dev_secret,
            R.string.key_ua_prod_key, R.string.key_ua_prod_secret,
            R.string.key_ua_in_prod).map(::key).filterNotNull()
        // filterNotNull drops missing or empty keys, so any gap makes the size less than 5 and
        // Airship is not started; the indexes below rely on all five being present in list order.
        if(uaKeys.size != 5) return
        val tags = ArrayList<String>().apply {
            // split keeps spaces and empty pieces, so "a, b" yields the tags "a" and " b".
            key(R.string.key_ua_tags)?.also { addAll(it.split(",")) }
            key(R.string.key_ua_location_tags)?.also { addAll(it.split(",")) }
        }
        val options = AirshipConfigOptions.Builder()
                .setDevelopmentAppKey(uaKeys[0])
                .setDevelopmentAppSecret(uaKeys[1])
                .setProductionAppKey(uaKeys[2])
                .setProductionAppSecret(uaKeys[3])
                .setInProduction(parseBoolean(uaKeys[4]))
        val pushLogo = resources.getIdentifier("push_logo", "drawable", packageName)
        // getIdentifier returns 0 when the app has no drawable named push_logo, and the
        // notification icon is then left unset.
        if (pushLogo != 0) options.setNotificationIcon(pushLogo)
        val uaHelper = UAHelper(*tags.toTypedArray())
        UAirship.takeOff(this, options.build(), uaHelper)
    }

    fun initPiano() {
        val token = key(R.string.key_piano_token)
        val aid = key(R.string.key_piano_aid)
        val debug = key(R.string.key_piano_debug)
        if(token != null && aid != null && debug != null)
            PianoHelper.init(this, aid, token, parseBoolean(debug))
        // Runs even when the Piano values are missing; if debug is null, parseBoolean gives false.
        SmaugHelper.init(parseBoolean(debug))
    }

    fun initOutbrain(): Unit? =
        key(R.string.key_outbrain_partner)?.let { partner ->
            try{
                Outbrain.register(applicationContext, partner)
                key(R.string.key_outbrain_debug)?.let {
                    Outbrain.setTestMode(parseBoolean(it))
                }
            } catch (e: OutbrainException) {
                e.printStackTrace()
            }
        }

    fun initBitly(): Unit? =
        key(R.string.key_bitly)?.let {
            Share.token = it
        } ?: key(R.string.key_bitly_endi)?.let {
            Share.usingEndi = parseBoolean(it)
        }

    fun initOpenweb(){
        key(R.string.key_openweb_spot_id)?.also {
            SSOHelper.init(this)
            LandaZo.init(this, it)
            LandaZo.setLoginDelegate(object: LoginDelegate {
                override fun startLoginUIFlow(context: Context) {
                    // Does nothing when OpenwebHelper.loginDelegate is null.
                    OpenwebHelper.loginDelegate?.invoke(context)
                }
                override fun renewSSOAuthentication(userId: String) {
                    // userId is ignored and withSSO is called with an empty block.
                    OpenwebHelper().withSSO { }
                }
            })
        }
    }

    fun initAds(){
        MobileAds.initialize(this)
    }

    fun initGalrerel() {
        key(R.string.key_galrerel_account_id)?.also {
            GalrerelHelper.init(this, it)
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
