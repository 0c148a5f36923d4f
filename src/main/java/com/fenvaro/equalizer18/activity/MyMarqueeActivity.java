/*
 * Marquee settings screen that, on back press, hands control to InterstitialAdLauncher, which may
 * show an ad and then performs the normal back navigation.
 */
package com.fenvaro.equalizer18.activity;

import com.fenvaro.marquee.ui.MarqueeSettings3Activity;

import app.intent.pending.InterstitialAdLauncher;

public class MyMarqueeActivity extends MarqueeSettings3Activity {

    @Override
    public void onBackPressed() {
        InterstitialAdLauncher.showAdThen(this, this::superOnBackPressed);
    }

    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
