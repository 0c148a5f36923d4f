/*
 * Gives the preset list widget a new EqListRemoteViewsFactory for each view factory request.
 */
package com.fenvaro.equalizer18.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MyRemoteViewsService extends RemoteViewsService  {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new EqListRemoteViewsFactory(this);
    }

}
