/*
 * Robolectric tests that drive DYG_Plugin_Class through a live Activity and check what it leaves
 * in the shadowed system services: the channel, the vibrator, the country lookup, alarms and the
 * notification they post, and the referrer state. Where the plugin hands work to the main thread
 * or to an alarm, a test idles the main Looper so the posted callbacks and broadcasts run before
 * its assertions.
 */
package com.example.dyg_plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
public class DYG_Plugin_ClassTest {
    private Activity activity;
    private DYG_Plugin_Class plugin;

    @Before
    public void setUp() {
        // setup() takes the Activity through its lifecycle to resumed, so its Context and system
        // services are usable.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Instantiate comes first, since every assertion reads its effects from this Activity's
        // services.
        DYG_Plugin_Class.Instantiate(activity);
        plugin = new DYG_Plugin_Class();
    }

    @Test
    public void instantiateCreatesPrivateChannelInGroup() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel(DYG_Plugin_Class.NotiChID);
        // The channel's group id must equal NotiTag, the same tag LocalNotiReceiver posts under.
        assertEquals(DYG_Plugin_Class.NotiTag, manager.getNotificationChannelGroup(channel.getGroup()).getId());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertEquals(Notification.VISIBILITY_PRIVATE, channel.getLockscreenVisibility());
    }

    @Test
    public void vibratesForTheGivenTime() {
        plugin.vibrator_Start(300);
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void countryIsNetworkIsoElseLocale() {
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkCountryIso("kr");
        assertEquals("kr", plugin.Get_Country());
        shadowOf(tm).setNetworkCountryIso("");
        assertEquals("", plugin.Get_Country());
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).removeSystemService(Context.TELEPHONY_SERVICE);
        assertEquals("KR", plugin.Get_Country());
    }

    @Test
    public void cancelledNotificationNeverComesTheOtherDoes() {
        long now = System.currentTimeMillis();
        plugin.SetLocalNotification(3, 60000, "T3", "M3", "K3");
        // Scheduling id 4 twice must leave a single alarm for it, two in all, with the later texts
        // winning.
        plugin.SetLocalNotification(4, 120000, "old", "old", "old");
        plugin.SetLocalNotification(4, 120000, "T4", "M4", "K4");
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(i).getType());
            assertEquals(ShadowAlarmManager.WINDOW_EXACT, scheduled.get(i).getWindowLengthMs());
            // Expects id 3's alarm first at now+60000 ms and id 4's at now+120000 ms, each with
            // 1000 ms of slack for the time spent scheduling.
            assertEquals(now + 60000 * (i + 1), scheduled.get(i).getTriggerAtMs(), 1000);
        }

        plugin.CancelNotification(3);
        scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Firing only sends the broadcast; idling the main Looper delivers it to
        // LocalNotiReceiver, which posts the notification.
        alarms.fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        StatusBarNotification[] posted = activity.getSystemService(NotificationManager.class).getActiveNotifications();
        assertEquals(1, posted.length);
        // The posted id is the plugin's id plus 1254, so id 4 shows as 1258.
        assertEquals(4 + 1254, posted[0].getId());
        Notification n = posted[0].getNotification();
        // Title, text and ticker must be the second call's values for id 4, and the channel must
        // be NotiChID.
        assertEquals("T4 M4 K4 " + DYG_Plugin_Class.NotiChID, n.extras.getString(Notification.EXTRA_TITLE) + " "
                + n.extras.getString(Notification.EXTRA_TEXT) + " " + n.tickerText + " " + n.getChannelId());
    }

    @Test
    public void referrerStateFollowsTheStoreAnswer() {
        System.setProperty("install.referrer", "utm_source=abc");
        try {
            plugin.Get_Referrer_Start();
            // The store's answer is posted to the main thread, so right after the start call the
            // state is still 0; it turns 1, with the stored URL, only once the Looper idles.
            assertEquals(0, plugin.Get_Referrer_State_Value());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, plugin.Get_Referrer_State_Value());
            assertEquals("utm_source=abc", plugin.Get_referrerUrl_Value());
        } finally {
            // Clearing the property makes the second client find the service unavailable and keeps
            // it out of other tests.
            System.clearProperty("install.referrer");
        }
        DYG_Plugin_Class unavailable = new DYG_Plugin_Class();
        unavailable.Get_Referrer_Start();
        shadowOf(Looper.getMainLooper()).idle();
        // With the service unavailable, the state ends at 3 and the URL is empty.
        assertEquals(3, unavailable.Get_Referrer_State_Value());
        assertEquals("", unavailable.Get_referrerUrl_Value());
    }
}
