package com.fenvaro.equalizer18;

import app.base.BaseApplication;

import com.fenvaro.equalizer18.notification.EqualizerSettings;

/**
 * The app's Application: loads the stored effect and vibration flags before any screen, service
 * or widget reads them.
 */
public class MyApplication extends BaseApplication {

    @Override
    protected void initOnCreate() {
        // Must stay in application start-up, or services and widgets could read the flags before
        // they are loaded.
        EqualizerSettings.getInstance().load(this);
    }
}
