/*
 * Runs when a scheduled alarm's broadcast arrives. It reads the notification id and texts from the
 * Intent extras, builds a notification on the plugin's channel where channels exist, and posts it
 * under the plugin's tag.
 */
package com.example.dyg_plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Posts the notification that SetLocalNotification scheduled, when its alarm fires.
 * It uses only the Context it receives, since the game's process may be gone by then.
 */
public class LocalNotiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra gives 0. Posting again with the same tag and id replaces the
        // notification already shown rather than adding a second one.
        int id = intent.getIntExtra("id", 0);
        Log.v("Android_Native", "LocalNotiReceiver id :" + id);

        Notification.Builder builder;
        // From Android O on, a notification needs a channel, so it goes on NotiChID; older
        // releases build it without one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder = new Notification.Builder(context, DYG_Plugin_Class.NotiChID);
        }
        else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra("Title"))
                .setContentText(intent.getStringExtra("Msg"))
                .setTicker(intent.getStringExtra("TikerMsg"))
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(DYG_Plugin_Class.NotiTag, id, builder.build());
    }
}
