/*
 * Shared AdMob banner logic for the size-specific rules, which supply only ad unit type numbers
 * and an AdSize. load creates a muted AdView, records the ViewGroup in the inherited groups
 * collection as pending, and hands off to loadHighQuality. requestAd starts the SDK load and
 * attaches a BannerAdListener. When the ad arrives, the listener moves the group from groups into
 * holders with an AdViewWrapper and binds the view to it. release removes the group from both
 * collections, so groups and holders are the state that load, the listener and release share.
 */
package com.fenvaro.promotion.ads.admob.banner

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.fenvaro.promotion.ads.admob.wrapper.AdViewWrapper
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import ads.callback.PromoHost
import ads.callback.PromoSession
import ads.holder.AdHolder
import promo.lib.core.ads.rule.BaseBannerAdsRule
import java.lang.ref.WeakReference

/**
 * Banner广告的相关实现
 */
internal abstract class BannerAdsRule : BaseBannerAdsRule() {

    /**
     * Calls in this class pass only the context, so implementations receive Int.MIN_VALUE as
     * source.
     */
    abstract fun getAdSize(context: Context, source: Int = Int.MIN_VALUE): AdSize

    /**
     * Ad unit keys come from the application when it implements PromoHost; any other application
     * yields an empty string.
     */
    open fun getAdsKey(application: Application, source: Int, type: Int): String = if (application is PromoHost) {
        application.getAdsKey(source, type)
    } else ""

    /**
     * Returns the resolved key together with the view the ad should load in; adView must be an
     * AdView, or the cast below throws.
     */
    protected fun createAdView(context: Context, adView: View, source: Int, type: Int): Pair<String, View> {
        val adsKey =
            if (context.applicationContext is Application) {
                getAdsKey(context.applicationContext as Application, source, type)
            } else {
                ""
            }
        val adViewBase = adView as AdView
        // A view with no ad unit id yet is reused as is, and it gets the key only if the key is
        // not empty.
        if (TextUtils.isEmpty(adViewBase.adUnitId)) {
            if (!TextUtils.isEmpty(adsKey)) {
                adViewBase.adUnitId = adsKey
            }
            return Pair(adsKey, adView)
        } else {
            // An AdView accepts its ad unit id only once, so a view that already has one is
            // destroyed. A fresh view is built with the same size and muting that load uses.
            adViewBase.destroy()
        }
        val newAdView = AdView(context)
        newAdView.setAdSize(getAdSize(context))
        newAdView.videoController.mute(true)
        if (!TextUtils.isEmpty(adsKey)) { //配置了广告key
            newAdView.setAdUnitId(adsKey)
        }
        return Pair(adsKey, newAdView)
    }

    override fun release(viewGroup: ViewGroup) {
         // Removing the group from pending means a request still in flight finds it in neither
         // collection, and its AdView is destroyed when it loads.
         if (groups.contains(viewGroup)){
             groups.remove(viewGroup)
         }
        val holder = holders[viewGroup]
        if (holder != null) {
            holder.clear()
            viewGroup.removeAllViews()
            holders.remove(viewGroup)
        }
    }

    override fun load(
        context: Context,
        source: Int,
        viewGroup: ViewGroup,
        scenario: String,
        layoutId: Int,
        iconRes: Int,
        choicesIconRes: Int,
        session: PromoSession?,
    ) {
        // When ads are not allowed, the session is told success with no holder and nothing is
        // loaded; with a non-Application context this check is skipped.
        if (context.applicationContext is Application) {
            val application = context.applicationContext as Application
            if (!isAdsAllowed(application)) {
                session?.onSuccess(null)
                return
            }
        }
        val adView = AdView(context)
        adView.setAdSize(getAdSize(context))
        adView.videoController.mute(true)
        // Registering the group as pending lets BannerAdListener tell a live request from one
        // whose group was released before it finished.
        groups.add(viewGroup)
        loadHighQuality(context, source, viewGroup, adView, layoutId, iconRes, choicesIconRes, session)
    }


    override fun requestAd(
        viewGroup: ViewGroup,
        adView: View,
        layoutId: Int,
        iconRes: Int,
        choicesIconRes: Int,
        session: PromoSession?,
        failedBlock: (String) -> Unit,
    ) {
        if (adView is AdView) {
            val builder = AdRequest.Builder()
            val extras = Bundle()
            // Every banner request carries the npa extra as a network extras bundle for the AdMob
            // adapter.
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            adView.loadAd(builder.build())
            // The listener holds the group only weakly, so a group discarded during the load can
            // be collected; the listener is attached after loadAd is called.
            val weakReference = WeakReference(viewGroup)
            adView.setAdListener(
                BannerAdListener(
                    weakReference, adView, this, layoutId, iconRes, choicesIconRes, session, failedBlock
                )
            )
        }
    }

    /**
     * 把广告交给回调，并在启用状态下添加到ViewGroup上；没有回调时直接添加
     */
    private fun bindAdToGroup(
        group: ViewGroup,
        adView: View,
        layoutId: Int,
        iconRes: Int,
        choicesIconRes: Int,
        container: AdHolder,
        session: PromoSession?
    ) {
        // With a session, the session receives the holder first, and the view is added only while
        // session.isActive; without a session the view is always added.
        if (session != null) {
            session.onSuccess(container)
            if (session.isActive) { //启用状态
                addBannerToViewGroup(group, adView, layoutId, iconRes, choicesIconRes, session)
            }
        } else {
            addBannerToViewGroup(group, adView, layoutId, iconRes, choicesIconRes)
        }
    }

    /**
     * Handles the outcome of one banner request, keeping the group weakly and the rule strongly so
     * it can update the rule's groups and holders.
     */
    class BannerAdListener(
        private val reference: WeakReference<ViewGroup>,
        private val adView: View,
        private val bannerRule: BannerAdsRule,
        private val layoutId: Int,
        private val iconRes: Int,
        private val choicesIconRes: Int,
        private val session: PromoSession?,
        private val failedBlock: (String) -> Unit
    ) : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            // Failure goes to the failedBlock given to requestAd, with the error's text.
            failedBlock(error.toString())
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            // Four outcomes are possible. If the group was collected, the view is destroyed. If
            // the group already has a holder, the new ad replaces it. If the group was released,
            // the view is destroyed. If the group is still pending, the ad is bound for the first
            // time.
            val group = reference.get()
            // 如果ViewGroup已经被释放 ，则直接释放AdView，避免AdView 无法被释放
            if (group == null) {
                (adView as AdView).destroy()
                // 如果Holders已经包含了，则替换为新的广告，并释放旧的广告
            } else if (bannerRule.holders.containsKey(group)) {
                val oldContainer = bannerRule.holders[group]
                // The group also leaves the pending set here, as it does in the first-load branch.
                bannerRule.groups.remove(group)
                val container = AdViewWrapper(adView as AdView)
                bannerRule.holders[group] = container
                // The old holder is cleared only when it wraps different content, so the view just
                // wrapped is not cleared by its own replacement.
                if (oldContainer != null && oldContainer.content != container.content) {
                    oldContainer.clear()
                }
                bannerRule.bindAdToGroup(
                    group, adView, layoutId, iconRes, choicesIconRes, container, session
                )
                // 既不在Holders中，也不在等待加载的列表中，则释放AdView
            } else if (!bannerRule.groups.contains(group)) {
                (adView as AdView).destroy()
            } else {
                // This is the first load for this group: it moves from pending to holders before
                // the view is bound.
                bannerRule.groups.remove(group)
                val container = AdViewWrapper(adView as AdView)
                bannerRule.holders[group] = container
                bannerRule.bindAdToGroup(
                    group, adView, layoutId, iconRes, choicesIconRes, container, session
                )
            }
        }
    }
}
