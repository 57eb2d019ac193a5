/*
 * Configures the ad library when this singleton is built. The constructor reads remote config and
 * string resources and builds three network definitions: one named "ADMOB" that carries an
 * attached "AMAZON" network, one named "FAN", and one named DvGa.ClP. It registers each
 * definition, then picks which one drives the ad manager. The two tag annotations name the slots
 * that each builder maps to unit ids through its bannerUnits and nativeAdUnits arrays. The choice
 * is kept in the shared selectedNetwork field and read when createAdManager runs at the end of
 * init.
 */
package com.zalrotra.ads

import android.content.Context

import androidx.annotation.StringDef

import com.zalrotra.config.RcHelper
import com.yandex.div.core.downloader.QP.DvGa

import java.util.Random

import javax.inject.Inject
import javax.inject.Singleton

import net.elrilin.ads.BaseAdHelper
import net.elrilin.ads.share.AdNetwork
import net.elrilin.consent.share.ConsentOptions

import timber.log.Timber

@Singleton
class AdHelper @Inject constructor(val context: Context, rcHelper: RcHelper) :
    BaseAdHelper() {
    /**
     * Source-retained, so it exists only for lint checks on string arguments. Each constant is the
     * first element of a [tag, unit id] pair in bannerUnits.
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(BannerTags.BANNER_GENERAL, BannerTags.BANNER_WF)
    annotation class BannerTags {
        companion object {
            const val BANNER_GENERAL = "BANNER_GENERAL"
            const val BANNER_WF = "BANNER_WF"
        }
    }

    /**
     * Native slots are paired the same way: each tag is matched to one unit id in each of the
     * three nativeAdUnits lists.
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(
        NativeTags.NATIVE_1,
        NativeTags.NATIVE_2,
        NativeTags.NATIVE_3,
        NativeTags.APP_EXIT,
        NativeTags.NATIVE_LIST
    )
    annotation class NativeTags {
        companion object {
            const val NATIVE_1 = "Native_1"
            const val NATIVE_2 = "Native_2"
            const val NATIVE_3 = "Native_3"
            const val APP_EXIT = "App_Exit"
            const val NATIVE_LIST = "NATIVE_LIST"
        }
    }

    companion object {
        /**
         * Starts as "ADMOB" and lives in the companion, so all instances share it. Whatever value
         * init leaves here is what createAdManager receives.
         */
        var selectedNetwork = "ADMOB"
    }

    init {

        // Each remote key below is read from this storage. A boolean read that throws falls back
        // to false, and a numeric read of an absent key falls back to 0.
        val rc = rcHelper.remoteConfigStorage

        var useConsent: Boolean
        var enableAnalytics: Boolean
        var adNetwork: AdNetwork
        var consentOptions: ConsentOptions

        val network = context.getString(R.string.admob_banner_id)
        val networkBuilder = AdNetwork.Builder("ADMOB")
        networkBuilder.applicationId(network).amsEnable(true)

        // Built fully here but attached only through externalNetwork on the ADMOB builder; it is
        // never passed to registerNetwork itself.
        adNetwork = AdNetwork.Builder("AMAZON").applicationId(context.getString(R.string.amazon_app_id))
            .bannerId(context.getString(R.string.amazon_banner_id))
            .interstitialUnit(context.getString(R.string.amazon_interstitial_id))
            .build()

        try {
            // This flag decides adExchangeAds for the ADMOB network, so a read that throws leaves
            // the attached exchange off.
            useConsent = rc.getBoolean("enable_amazon_ads")
        } catch (e: Exception) {
            e.printStackTrace()
            useConsent = false
        }

        networkBuilder.adExchangeAds(useConsent).externalNetwork(adNetwork)

        try {
            enableAnalytics = rc.getBoolean("enable_admob_analytics")
        } catch (e: Exception) {
            enableAnalytics = false
        }
        // The volume settings in this chain come from ad_is_volume and ad_rewarded_volume. An
        // absent key gives 0, and Long.toInt keeps only the low 32 bits, so 4294967297 would
        // become 1. The native pairs use the NativeTags names as keys.
        networkBuilder.enableAnalytics(false)
            .bannerId(context.getString(R.string.adUnitId))
            .bannerUnits(
                arrayOf(
                    arrayOf(BannerTags.BANNER_GENERAL, context.getString(R.string.adUnitId)),
                    arrayOf(BannerTags.BANNER_WF, context.getString(R.string.adUnitIdWF))
                )
            )
            .testMode(rcHelper.isTestMode())
            .interstitialUnit(context.getString(R.string.admob_interstitial_id))
            .interstitialVolume((rc["ad_is_volume"] ?: 0L).toInt())
            .rewardedUnit(context.getString(R.string.ad_unit_id_rewarded))
            .rewardedInterstitialUnit(context.getString(R.string.ad_unit_id_rewarded_interstitial))
            .rewardedVolume((rc["ad_rewarded_volume"] ?: 0L).toInt())
            .openAppUnit(context.getString(R.string.admob_open_app))
            .appStartUnit(context.getString(R.string.admob_native_hf))
            .nativeAdUnits(
                arrayOf(
                    arrayOf(NativeTags.NATIVE_1, context.getString(R.string.admob_native_1)),
                    arrayOf(NativeTags.NATIVE_2, context.getString(R.string.admob_native_2)),
                    arrayOf(NativeTags.NATIVE_3, context.getString(R.string.admob_native_2)),
                    arrayOf(NativeTags.APP_EXIT, context.getString(R.string.admob_native_app_exit)),
                    arrayOf(NativeTags.NATIVE_LIST, context.getString(R.string.admob_native_hf))
                )
            )

        val consentBuilder = ConsentOptions.Builder()
        consentOptions = consentBuilder.debugGeography(context.getString(R.string.ad_tag_for_child_directed_treatment))
            .debugAdmobDeviceAppId(context.getString(R.string.amazon_app_id))
            .build()

        // Stored on the base-class property. The identical build assigned later replaces this
        // instance.
        this.consentOptions = consentOptions

        // ADMOB is registered first, after its exchange settings and its attached AMAZON network
        // have been applied to the builder.
        registerNetwork(networkBuilder.build())

        // facebook
        val fanNetworkBuilder = AdNetwork.Builder("FAN")

        // The FAN definition uses fan_banner_1 as its application id and for both banner tags. It
        // uses fan_native_1 for both NATIVE_1 and APP_EXIT, and it sets no interstitial or
        // rewarded volume.
        fanNetworkBuilder.applicationId(context.getString(R.string.fan_banner_1))
            .bannerId(context.getString(R.string.fan_banner_1))
            .bannerUnits(
                arrayOf(
                    arrayOf(BannerTags.BANNER_GENERAL, context.getString(R.string.fan_banner_1)),
                    arrayOf(BannerTags.BANNER_WF, context.getString(R.string.fan_banner_1))
                )
            )
            .testMode(rcHelper.isTestMode())
            .interstitialUnit(context.getString(R.string.fan_interstitial_generic))
            .rewardedUnit(context.getString(R.string.fan_rewarded_id))
            .enableAnalytics(false)
            .appStartUnit(context.getString(R.string.fan_native_list))
            .nativeAdUnits(
                arrayOf(
                    arrayOf(NativeTags.NATIVE_1, context.getString(R.string.fan_native_1)),
                    arrayOf(NativeTags.NATIVE_2, context.getString(R.string.fan_native_2)),
                    arrayOf(NativeTags.NATIVE_3, context.getString(R.string.fan_native_3)),
                    arrayOf(NativeTags.APP_EXIT, context.getString(R.string.fan_native_1)),
                    arrayOf(NativeTags.NATIVE_LIST, context.getString(R.string.fan_native_list))
                )
            )

        consentOptions = ConsentOptions.Builder()
            .debugGeography(context.getString(R.string.ad_tag_for_child_directed_treatment))
            .debugAdmobDeviceAppId(context.getString(R.string.amazon_app_id))
            .build()

        this.consentOptions = consentOptions

        registerNetwork(fanNetworkBuilder.build())

        // Yandex

        val yandexNetworkBuilder = AdNetwork.Builder(DvGa.ClP)
        yandexNetworkBuilder.applicationId(context.getString(R.string.yandex_app_id))
            .amsEnable(true)
            .adExchangeAds(false)

        try {
            enableAnalytics = rc.getBoolean("enable_admob_analytics")
        } catch (e: Exception) {
            enableAnalytics = false
        }
        // Volumes use the same remote keys and the same 0 fallback as the ADMOB chain, so both
        // networks share them.
        yandexNetworkBuilder.enableAnalytics(false)
            .bannerId(context.getString(R.string.yandex_banner_1))
            .bannerUnits(
                arrayOf(
                    arrayOf(BannerTags.BANNER_GENERAL, context.getString(R.string.yandex_banner_1)),
                    arrayOf(BannerTags.BANNER_WF, context.getString(R.string.yandex_banner_1))
                )
            )
            .testMode(rcHelper.isTestMode())
            .interstitialUnit(context.getString(R.string.yandex_interstitial_id))
            .interstitialVolume((rc["ad_is_volume"] ?: 0L).toInt())
            .rewardedUnit(context.getString(R.string.yandex_rewarded_id))
            .rewardedInterstitialUnit(context.getString(R.string.yandex_rewarded_id))
            .rewardedVolume((rc["ad_rewarded_volume"] ?: 0L).toInt())
            .openAppUnit(context.getString(R.string.yandex_open_app_id))
            .appStartUnit(context.getString(R.string.yandex_native_1))
            .nativeAdUnits(
                arrayOf(
                    arrayOf(NativeTags.NATIVE_1, context.getString(R.string.yandex_native_1)),
                    arrayOf(NativeTags.NATIVE_2, context.getString(R.string.yandex_native_2)),
                    arrayOf(NativeTags.NATIVE_3, context.getString(R.string.yandex_native_3)),
                    arrayOf(NativeTags.APP_EXIT, context.getString(R.string.yandex_native_1)),
                    arrayOf(NativeTags.NATIVE_LIST, context.getString(R.string.yandex_native_list))
                )
            )

        // Every name the selection below can assign has been registered by the time
        // createAdManager runs.
        registerNetwork(yandexNetworkBuilder.build())

        // select ad network; values of 0 or less keep the current one
        when (val selected = rcHelper.getInt("app_ad_network")) {
            1 -> selectedNetwork = "FAN"
            2 -> selectedNetwork = DvGa.ClP
            else -> if (selected > 2 && Random().nextInt(100) + 1 > 50) {
                selectedNetwork = "FAN"
            }
        }

        Timber.d("[ads] init networks")
        // Runs after every registerNetwork call and after selectedNetwork is settled, so it gets
        // the final choice.
        createAdManager(selectedNetwork, context)

        // The key is read from the private "net.elrilin.ads" preferences file and defaults to
        // false when absent.
        isIabEnabled = context.getSharedPreferences("net.elrilin.ads", Context.MODE_PRIVATE).getBoolean(SP_IAB_ENABLED_KEY, false)

        Timber.d("[iab[ [ads] init, ra=%s", isIabEnabled)
    }
}
