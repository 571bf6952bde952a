/*
 * Runs a scripted session against the plugin. The calls property lists calls separated by
 * semicolons, each a method name, a space and comma-separated arguments, e.g. "vibrator_Start 300;
 * SetLocalNotification 5, 60000, Hi, There, Tick". After the calls it fires every scheduled alarm
 * regardless of its trigger time, then prints the posted notifications, the vibration length and
 * the channel's group.
 */
package com.example.dyg_plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Stands in for the game that loads the plug-in: it hands an Activity to Instantiate, creates a
 * DYG_Plugin_Class and calls its methods by name, as the game's Java bridge does. README tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DYG_Plugin_Class.Instantiate(activity);
        DYG_Plugin_Class plugin = new DYG_Plugin_Class();
        // The optional country property sets the network country ISO that Get_Country reads.
        if (System.getProperty("country") != null) {
            shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso(System.getProperty("country"));
        }

        for (String call : System.getProperty("calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            String[] parts = call.split(" ", 2);
            // Takes the first public method with that name, inherited ones included; with
            // overloads, which one is picked depends on the order getMethods returns.
            Method method = Arrays.stream(DYG_Plugin_Class.class.getMethods())
                    .filter(m -> m.getName().equals(parts[0])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no method " + parts[0]));
            Class<?>[] types = method.getParameterTypes();
            // The split limit keeps further commas in the last argument, so "5, 60000, Hi, There,
            // a,b" gives the ticker "a,b". Fewer arguments than parameters throw
            // ArrayIndexOutOfBoundsException, as does a method with parameters but no space after
            // its name.
            String[] given = types.length == 0 ? new String[0] : parts[1].split(",", types.length);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String arg = given[i].trim();
                // Only int and long parameters are parsed; any other parameter type receives the
                // trimmed String, so invoke fails unless that type accepts a String.
                args[i] = types[i] == int.class ? Integer.valueOf(arg) : types[i] == long.class ? Long.valueOf(arg) : arg;
            }
            // A void method returns null here, printed as "-> null".
            Object result = method.invoke(plugin, args);
            System.out.println(parts[0] + "(" + String.join(",", Arrays.asList(given)) + ") -> " + result);
            // Idling after each call lets main-thread work, such as the referrer answer, run
            // before the next call.
            shadowOf(Looper.getMainLooper()).idle();
        }

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("notification id=" + posted.getId() + " title=" + n.extras.getString(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.getString(Notification.EXTRA_TEXT) + " ticker=" + n.tickerText
                    + " channel=" + n.getChannelId());
        }
        System.out.println("vibrated ms=" + shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        NotificationChannel channel = manager.getNotificationChannel(DYG_Plugin_Class.NotiChID);
        System.out.println("channel " + channel.getId() + " in group " + channel.getGroup());
    }
}
