/*
 * On any broadcast, logs the receipt and asks UpdateManager to refresh the widgets, tagging the
 * request "user present". The intent's action and extras are not inspected.
 */
package com.zalrotra.senseflipclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.UpdateCallback;
import common.UpdateManager;
import common.UserPresentCallback;
import common.AppLog;

public class UserPresentReceiver extends BroadcastReceiver {

    private final String lastRequestKey = "last_request_ut";
    private final Object lock = new Object();

    UpdateCallback presenceCallback = new UserPresentCallback(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log(context, "[wdg] [upr] received intent!!!");
        UpdateManager.refreshWidgets(context, "user present");

    }
}
