/*
 * Turns screen-off and screen-on broadcasts into a boolean and passes it to ScreenOnOffService as
 * the "screen_state" extra of a start request that carries a custom action.
 */
package com.zalrotra.senseflipclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotra.senseflipclockweather.services.ScreenOnOffService;

public class ScreenOnOffReceiver extends BroadcastReceiver {
	
	/**
	 * Keeps its last value for any other action, and is false on a new receiver.
	 */
	private boolean screenOff;

    @Override
    public void onReceive(Context context, Intent intent) {

    	  if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
    		  screenOff = true;
    	  } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
              screenOff = false;
    	  }

    	  Intent i = new Intent(context, ScreenOnOffService.class);
          i.putExtra("screen_state", screenOff);
          i.setAction("com.zalrotra.senseflipclockweather.SCREEN_ON_OFF_ACTION");
          context.startService(i);
    }  

}
