package com.fenvaro.promotion.ads.admob.interstitial

import ads.dispatch.AdsApi
import ads.dispatch.InterstitialAdsDispatcher

/**
 * `InterstitialAdsRegistry` is responsible for registering and managing various [InterstitialAdsRule] implementations.
 *
 * It extends [InterstitialAdsDispatcher] and provides a factory to create and initialize the registry
 * with all available interstitial ad rules. This allows the application to easily manage and dispatch different types
 * of interstitial ads based on context and configuration.
 */
class InterstitialAdsRegistry private constructor() : InterstitialAdsDispatcher() {

    /**
     * Registers all predefined [InterstitialAdsRule] instances with the dispatcher.
     * Each rule is associated with a unique ID for easy lookup. This includes general interstitial ads,
     * launch interstitial ads, and rewarded interstitial ads.
     */
    fun registerRules() {
        // Register the common interstitial ad rule
        val interstitialAdsRule = CommonInterstitialAdsRule()
        // Rules are stored by their rule ID, so two rules sharing an ID would leave only the last
        // one registered.
        rules[interstitialAdsRule.getRuleId()] = interstitialAdsRule

        // Register the launch interstitial ad rule
        val interstitialLaunchAdsRule = LaunchInterstitialAdsRule()
        // Launch rule uses ID 102, so it does not collide with the common rule's 100.
        rules[interstitialLaunchAdsRule.getRuleId()] = interstitialLaunchAdsRule

        // Register the rewarded interstitial ad rule
        val rewardedInterstitialAdsRule = RewardedInterstitialAdsRule()
        // Rewarded rule uses ID 103; three distinct IDs give three entries in the map.
        rules[rewardedInterstitialAdsRule.getRuleId()] = rewardedInterstitialAdsRule
    }

    /**
     * `Factory` is a nested static class that creates an instance of [InterstitialAdsRegistry]
     * with all of its rules registered.
     */
    class Factory {
        /**
         * Creates a new [AdsApi] instance, specifically an [InterstitialAdsRegistry].
         * It calls [registerRules] to make sure all interstitial rules are set up.
         *
         * @return A new [AdsApi] for managing interstitial ads.
         */
        fun createRegistry(): AdsApi {
            // The constructor is private, so this factory is the way to get an instance, and it
            // always returns one with its rules already registered.
            val interstitialAdsRegistry = InterstitialAdsRegistry()
            // Must run before the registry is returned; without it the rule map stays empty and no
            // interstitial can be dispatched.
            interstitialAdsRegistry.registerRules()
            return interstitialAdsRegistry
        }

    }

    companion object {
        /**
         * Provides access to a [Factory] for creating an [InterstitialAdsRegistry].
         *
         * @return A [Factory] instance.
         */
        fun getFactory(): Factory {
            // Each call returns a new Factory, and each createRegistry call builds a separate
            // registry with its own rule instances.
            return Factory()
        }
    }

}
