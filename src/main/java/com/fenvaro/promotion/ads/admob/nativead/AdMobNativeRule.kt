/*
 * Builds, fills and attaches AdMob native ad views for containers, leaving the layout choice to
 * subclasses through getLayoutResId. load marks a container as waiting in viewGroups and starts a
 * request. loadAd builds the AdLoader, whose native ad callback wraps each ad, records it in
 * adsByView and hands it to bindAdView. bindAdView inflates a view with createAdView, fills it
 * with populateAdView and attaches it. Failures go back through failedBlock with the same request
 * count. The two shared collections decide each arriving ad's fate: a container found in neither
 * has its ad destroyed.
 */
package com.fenvaro.promotion.ads.admob.nativead

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenvaro.promotion.ads.admob.R
import com.fenvaro.promotion.ads.admob.wrapper.NativeAdWrapper
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import ads.callback.PromoController
import ads.holder.AdHolder
import ads.rule.AbsNativeAdsRule

abstract class AdMobNativeRule : AbsNativeAdsRule() {
    protected fun createAdView(
        context: Context, appIconResId: Int,
        mediaAspectRatio: Float,
        promoController: PromoController?
    ): NativeAdView {
        val adView = NativeAdView(context)
        adView.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.native_ad_background
            )
        )
        // Layout params come from the overridable createLayoutParams, which by default gives full
        // width and wrapped height.
        adView.layoutParams = createLayoutParams()
        // Passing adView as parent with attachToRoot false lets the root's layout params be
        // resolved against adView; the explicit addView then attaches it.
        val rootView =
            LayoutInflater.from(context).inflate(
                getLayoutResId(mediaAspectRatio),
                adView, false
            )
        adView.addView(rootView)
        val appIconView = adView.findViewById<ImageView>(R.id.iv_app_icon)
        // An appIconResId of 0 hides the app icon view. Otherwise the icon is shown, and a tap on
        // it calls showPromo on the controller, if there is one.
        if (appIconResId != 0) {
            appIconView?.visibility = View.VISIBLE
            appIconView?.setImageResource(appIconResId)
            appIconView?.setOnClickListener { v: View -> dispatchClick(promoController, v) }
        } else {
            appIconView?.visibility = View.GONE
        }
        return adView
    }

    /**
     * getAdsKey is asked for the id only when applicationContext is an Application; otherwise an
     * empty id is returned.
     */
    protected fun resolveAdUnitId(context: Context, callPosition: Int, keyId: Int): String {
        val appContext = context.applicationContext
        if (appContext is Application) {
            return getAdsKey(appContext, callPosition, keyId)
        }
        return ""
    }

    private fun dispatchClick(promoController: PromoController?, v: View) {
        promoController?.showPromo()
    }

    protected open fun createLayoutParams(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Detaches a container so it stops waiting for an ad, which makes a late arrival get destroyed
     * in loadAd. Any holder bound to it is cleared, its views are removed and its mapping is
     * dropped. A container with no holder only leaves viewGroups.
     */
    override fun show(viewGroup: ViewGroup) {
        if (viewGroups.contains(viewGroup)) {
            viewGroups.remove(viewGroup)
        }
        adsByView.get(viewGroup)?.let {
            it.clear()
            viewGroup.removeAllViews()
            adsByView.remove(viewGroup)
        }
    }

    protected fun populateAdView(nativeAd: NativeAd, nativeAdView: NativeAdView) {
        // Each asset view is looked up by id and may be absent from the layout; a missing view is
        // skipped, so layouts can leave assets out.
        val fl_media = nativeAdView.findViewById<FrameLayout>(R.id.fl_media)
        if (fl_media != null) {
            val mediaView = MediaView(nativeAdView.context)
            // Any earlier MediaView is dropped so a reused layout holds exactly one, filling the
            // frame.
            fl_media.removeAllViews()
            fl_media.addView(mediaView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            nativeAdView.mediaView = mediaView
        }
        nativeAdView.headlineView = nativeAdView.findViewById<TextView>(R.id.tv_headline)
        nativeAdView.bodyView = nativeAdView.findViewById<TextView>(R.id.tv_body)
        nativeAdView.callToActionView = nativeAdView.findViewById(R.id.btn_call_to_action)
        nativeAdView.advertiserView = nativeAdView.findViewById<TextView>(R.id.tv_advertiser)
        nativeAdView.iconView = nativeAdView.findViewById<ImageView>(R.id.iv_icon)
        // For each asset, present content makes the view VISIBLE and sets it. Absent content hides
        // headline, body, icon and rating with GONE, while the media frame, call to action and
        // advertiser use INVISIBLE and keep their space.
        if (nativeAdView.headlineView != null) {
            if (nativeAd.headline != null) {
                nativeAdView.headlineView?.visibility = View.VISIBLE
                (nativeAdView.headlineView as TextView).text = nativeAd.headline
            } else {
                nativeAdView.headlineView?.visibility = View.GONE
            }
        }
        if (nativeAdView.mediaView != null) {
            if (nativeAd.mediaContent != null) {
                fl_media?.visibility = View.VISIBLE
                nativeAdView.mediaView?.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                nativeAdView.mediaView?.setMediaContent(nativeAd.mediaContent!!)
            } else {
                fl_media?.visibility = View.INVISIBLE
            }
        }
        if (nativeAdView.bodyView != null) {
            if (nativeAd.body != null) {
                nativeAdView.bodyView?.visibility = View.VISIBLE
                (nativeAdView.bodyView as TextView).text = nativeAd.body
            } else {
                nativeAdView.bodyView?.visibility = View.GONE
            }
        }
        if (nativeAdView.callToActionView != null) {
            if (nativeAd.callToAction != null) {
                nativeAdView.callToActionView?.visibility = View.VISIBLE
                (nativeAdView.callToActionView as TextView).text = nativeAd.callToAction
            } else {
                nativeAdView.callToActionView?.visibility = View.INVISIBLE
            }
        }
        if (nativeAdView.iconView != null) {
            val icon = nativeAd.icon
            val iconDrawable = icon?.drawable
            // The icon is shown only when both the image and its drawable exist.
            if (icon != null && iconDrawable != null) {
                nativeAdView.iconView?.visibility = View.VISIBLE
                (nativeAdView.iconView as ImageView).setImageDrawable(iconDrawable)
            } else {
                nativeAdView.iconView?.visibility = View.GONE
            }
        }
        if (nativeAdView.starRatingView != null) {
            if (nativeAd.starRating != null) {
                nativeAdView.starRatingView?.visibility = View.VISIBLE
                (nativeAdView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            } else {
                nativeAdView.starRatingView?.visibility = View.GONE
            }
        }
        if (nativeAdView.advertiserView != null) {
            if (nativeAd.advertiser != null) {
                nativeAdView.advertiserView?.visibility = View.VISIBLE
                (nativeAdView.advertiserView as TextView).text = nativeAd.advertiser
            } else {
                nativeAdView.advertiserView?.visibility = View.INVISIBLE
            }
        }
        // setNativeAd is called after every asset view has been registered on the view.
        nativeAdView.setNativeAd(nativeAd)
    }

    /**
     * If ads are disabled for the app, the controller gets onSuccess with no holder, and nothing
     * is requested or recorded. The check is skipped when applicationContext is not an
     * Application.
     */
    override fun load(
        context: Context, callPosition: Int, viewGroup: ViewGroup, scenario: String,
        appIconResId: Int, mediaAspectRatioType: Int, promoController: PromoController?
    ) {
        val appContext = context.applicationContext
        if (appContext is Application) {
            if (!isAdsEnabled(appContext)) {
                promoController?.onSuccess(null)
                return
            }
        }
        // Registering the container before loading is what lets the native ad callback accept the
        // ad. The first request asks for 1 ad.
        viewGroups.add(viewGroup)
        loadHighQuality(
            context, callPosition, viewGroup, 1, scenario,
            mediaAspectRatioType, appIconResId, promoController
        )
    }

    override fun loadAd(
        context: Context, adContainer: ViewGroup?, adUnitId: String, requestAdsCount: Int,
        scenario: String, mediaAspectRatioType: Int, appIconResId: Int, promoController: PromoController?,
        failedBlock: (String, Int) -> Unit,
    ) {
        val videoOptions = VideoOptions.Builder().build()
        // mediaAspectRatioType goes straight to the SDK media aspect ratio option, and
        // getAdChoicesPlacement lets subclasses move the AdChoices marker.
        val adOptions = NativeAdOptions.Builder()
            .setMediaAspectRatio(mediaAspectRatioType)
            .setAdChoicesPlacement(getAdChoicesPlacement())
            .setVideoOptions(videoOptions)
            .build()
        val builder = AdLoader.Builder(context, adUnitId)
        builder.withNativeAdOptions(adOptions)
        // requestAdsCount is passed back through failedBlock, so the next tier requests the same
        // count.
        builder.withAdListener(AdLoadListener(promoController, failedBlock, requestAdsCount))
        builder.forNativeAd { nativeAd: NativeAd ->
            if (adContainer != null) {
                // An arriving ad takes one of three paths. If the container already has a holder,
                // the new ad replaces it. If the container is neither bound nor waiting, the ad is
                // destroyed. Otherwise it is the container's first ad. An ad delivered with a null
                // adContainer is not used.
                if (adsByView.containsKey(adContainer)) run {
                    // Replace the ad already shown in this container
                    val existingHolder = adsByView.get(adContainer)
                    viewGroups.remove(adContainer)
                    val adHolder = NativeAdWrapper(nativeAd)
                    adsByView.put(adContainer, adHolder)
                    // The old holder is cleared only when it wraps a different ad, so the same ad
                    // delivered again is not cleared from under its new wrapper.
                    if (existingHolder != null && existingHolder.content != nativeAd) {
                        existingHolder.clear()
                    }
                    bindAdView(
                        adContainer, nativeAd, adHolder,
                        appIconResId, promoController
                    )
                } else if (!viewGroups.contains(adContainer)) {
                    // The container no longer waits for an ad
                    nativeAd.destroy()
                } else {
                    // Leaving viewGroups before the holder is stored means a later ad for this
                    // container takes the replace path.
                    viewGroups.remove(adContainer)
                    val wrapper = NativeAdWrapper(nativeAd)
                    adsByView.put(adContainer, wrapper)
                    bindAdView(
                        adContainer, nativeAd, wrapper,
                        appIconResId, promoController
                    )
                }
            }
        }
        val adLoader = builder.build()
        val adRequestBuilder = AdRequest.Builder()
        // Request non-personalized ads
        val extras = Bundle()
        extras.putString("npa", "1")
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        adLoader.loadAd(adRequestBuilder.build())
    }

    /**
     * This value is passed to setAdChoicesPlacement, and subclasses may override it.
     */
    protected open fun getAdChoicesPlacement(): Int {
        return 2
    }

    private fun bindAdView(
        viewGroup: ViewGroup, ad: NativeAd,
        adWrapper: AdHolder, appIconResId: Int,
        promoController: PromoController?
    ) {
        // With no media content the ratio defaults to 1.0, and getLayoutResId picks the layout
        // from that ratio.
        val media = ad.mediaContent
        val mediaRatio = media?.aspectRatio ?: 1.0f
        val context = viewGroup.context
        val adView = createAdView(context, appIconResId, mediaRatio, promoController)
        populateAdView(ad, adView)
        // With a controller, the view is attached only while isActiveNow is true, but onSuccess
        // gets the holder either way. Without a controller, the view is always attached.
        if (promoController != null) {
            if (promoController.isActiveNow) {
                viewGroup.removeAllViews()
                viewGroup.addView(adView)
            }
            promoController.onSuccess(adWrapper)
        } else {
            viewGroup.removeAllViews()
            viewGroup.addView(adView)
        }
    }

    /**
     * Bridges SDK load events to the rule. A failure passes the error text and the original
     * request count to failedBlock, and a successful load hides the promo.
     */
    class AdLoadListener(
        private val promoController: PromoController?,
        private val failedBlock: (String, Int) -> Unit,
        private val requestAdsCount: Int,
    ) : AdListener() {

        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            failedBlock.invoke(
                error.toString(),
                requestAdsCount
            )
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            promoController?.hidePromo()
        }
    }

    /**
     * Chooses the layout from the ad's media aspect ratio, which is 1.0 when the ad has no media.
     */
    protected abstract fun getLayoutResId(mediaAspectRatio: Float): Int
}
