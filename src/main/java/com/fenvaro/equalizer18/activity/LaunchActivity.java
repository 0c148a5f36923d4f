/*
 * Configures the inherited launch screen to go on to MainActivity, with an empty list of launch
 * texts and its option turned off.
 */
package com.fenvaro.equalizer18.activity;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.activity.AbstractLaunchActivity;

public class LaunchActivity extends AbstractLaunchActivity {

    @Override
    protected Class getTargetActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected List<CharSequence> getLaunchTexts() {
        return new ArrayList<>();
    }

    @Override
    protected boolean isOptionEnabled() {
        return false;
    }

}
