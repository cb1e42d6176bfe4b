/*
 * Starts instacaptionService on any broadcast this receiver gets, but only while the isActive and
 * autoStartOnBoot flags in the instacaption preferences are both true; each defaults to true when
 * unset.
 */
package torrino.instacaption.newPackaging.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class AutoStartOnBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("instacaption", Context.MODE_PRIVATE);
        Intent serviceIntent = new Intent(context,instacaptionService.class);
        if( prefs.getBoolean("isActive",true) && prefs.getBoolean("autoStartOnBoot",true))
        {
            // From API 26 a background start must use startForegroundService, which obliges the
            // service to call startForeground soon; instacaptionService does that in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(serviceIntent);
            else
                context.startService(serviceIntent);
        }
    }
}
