/*
 * Handles the permission result for request code 1000 only, logging whether the first permission
 * was granted, and passes every other code to the superclass.
 */
package com.zalrotra.weatherinterface;

import android.content.pm.PackageManager;
import android.util.Log;

public class BaseFragmentActivityV6 extends BaseFragmentActivity {


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1000) {
            // An empty grantResults array falls into the denied branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("MyApp", "Permission was granted.");
            } else {
                Log.d("MyApp", "Permission was denied.");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
