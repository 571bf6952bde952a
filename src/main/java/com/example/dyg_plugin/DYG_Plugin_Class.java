/*
 * Wraps Android platform services for the code that calls it: notification channel setup,
 * vibration, local notifications scheduled through AlarmManager and delivered to
 * LocalNotiReceiver, a country lookup, and the Play install referrer. Every method reaches system
 * services through the static Activity that Instantiate stores, so Instantiate must run first. The
 * referrer flow is asynchronous: Get_Referrer_Start opens a connection, its callback fetches the
 * details and records a state code, and callers then poll Get_Referrer_State_Value and
 * Get_referrerUrl_Value.
 */
package com.example.dyg_plugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.Locale;

public class DYG_Plugin_Class {
    /**
     * Shared by static and instance methods alike; it is null until Instantiate runs.
     */
    private static Activity m_activity;
    /**
     * Used as the channel group id, the group name and the channel's visible name.
     */
    public static String NotiTag = "DYG_Yumi_Puzzle";
    public static String NotiChID = "DYG_YP";

    //install referrer
    InstallReferrerClient referrerClient;
    /**
     * 0 until the connection callback handles a result, 1 when the referrer was fetched, 2 when
     * the feature is not supported, 3 when the service is unavailable or the fetch failed. It is
     * an instance field, so polling must use the same object that called Get_Referrer_Start.
     */
    int Get_Referrer_State = 0;
    /**
     * Stays empty until a fetch succeeds.
     */
    String Get_referrerUrl = "";
    public static void Instantiate(Activity activity){
        m_activity = activity;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createNotificationChannel();
        }

    }
    public static void createNotificationChannel() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The group is created before the channel so that setGroup refers to a group that
            // already exists.
            NotificationChannelGroup group = new NotificationChannelGroup(NotiTag, NotiTag);
            getManager().createNotificationChannelGroup(group);

            // Creating a channel whose id already exists does not reset the settings the user
            // chose, so running this on every launch is harmless.
            NotificationChannel channel =
                    new NotificationChannel(
                            NotiChID,
                            NotiTag,
                            NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup(NotiTag);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
           getManager().createNotificationChannel(channel);
        }
    }
    private static NotificationManager getManager() {
        return (NotificationManager)m_activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Time is in milliseconds. API 26 and above need a VibrationEffect; older versions use the
     * plain duration overload.
     */
    public void vibrator_Start(long Time){
        Vibrator v = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            v.vibrate(VibrationEffect.createOneShot(Time, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else {
            v.vibrate(Time);//진동시작
        }

    }

    /**
     * time is a delay from now in milliseconds, not an absolute time; for example, 60000 fires one
     * minute after the call.
     */
    public void SetLocalNotification(int id, long time, String Title, String Msg, String tiker){
        Log.v("Android_Native", "SetLocalNotification id :" +id +" MSG:" + Msg);

        // Offsets the id used as the PendingIntent request code; for example, id 3 becomes 1257.
        // CancelNotification applies the same offset so that it matches, and the receiver gets the
        // offset id.
        id = id + 1254; //TAG
        AlarmManager alarmManager = (AlarmManager) m_activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(m_activity, LocalNotiReceiver.class);
        intent.putExtra("TikerMsg", tiker);
        intent.putExtra("Title", Title);
        intent.putExtra("Msg", Msg);
        intent.putExtra("id", id);
        // From API 23 this call fires even in Doze. From API 19 plain set() became inexact, so
        // setExact is used there, and set() only below that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // A PendingIntent that matches an earlier one is reused with its extras updated, so
            // scheduling the same id again replaces the earlier alarm.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time,
                    PendingIntent.getBroadcast(m_activity, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time,
                    PendingIntent.getBroadcast(m_activity, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time,
                    PendingIntent.getBroadcast(m_activity, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    public void CancelNotification(int id){
        Log.v("Android_Native", "CancelNotification id :" +id);
        AlarmManager alarmManager = (AlarmManager) m_activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(m_activity, LocalNotiReceiver.class);
        // PendingIntent matching ignores extras, so this bare intent with the same request code
        // finds the one that was scheduled.
        id = id + 1254; //TAG
        PendingIntent pIntent = PendingIntent.getBroadcast(m_activity, id, intent, PendingIntent.FLAG_ONE_SHOT);

        // Removes the pending alarm; cancelling the PendingIntent itself afterwards stops it from
        // being reused.
        alarmManager.cancel(pIntent);
        pIntent.cancel();
    }

    /**
     * Returns the network country code, usually lowercase, for example "kr". Only an exception
     * switches to the locale's country, which is uppercase, so an empty network result is returned
     * unchanged.
     */
    public String Get_Country(){
        String _country = "";
        try{

            TelephonyManager tm = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
            _country = tm.getNetworkCountryIso();
            Log.v("Android_Native", "_country = " + _country);

        }catch (Exception ex){
            Log.v("Android_Native", "Get_Country_Exception = " + ex);

            Locale locale;
            // From API 24 the configuration holds a list of locales; the first is the user's
            // primary one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                locale = m_activity.getResources().getConfiguration().getLocales().get(0);
            }
            else {
                locale = m_activity.getResources().getConfiguration().locale;
            }
            _country = locale.getCountry();
        }

        return _country;
    }
    /**
     * Runs from the OK callback while the connection is still open, and needs referrerClient to
     * have been built. Returns true only when the details were read. The timestamps and the
     * instant flag are only logged.
     */
    public boolean Get_Referrer_Init(){
        boolean fetched = false;
        String referrerUrl = "";
        long referrerClickTime = 0;
        long appInstallTime = 0;
        boolean instantExperienceLaunched = false;
        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            // A null response leaves Get_referrerUrl unchanged and makes the caller record state
            // 3.
            if(response == null){
                Log.v("Android_Native", "response null !! ");
                return false;
            }
            referrerUrl = response.getInstallReferrer();
            referrerClickTime = response.getReferrerClickTimestampSeconds();
            appInstallTime = response.getInstallBeginTimestampSeconds();
            instantExperienceLaunched = response.getGooglePlayInstantParam();
            Get_referrerUrl = referrerUrl;
            fetched = true;


        } catch (RemoteException e) {
            Log.v("Android_Native", "Get_Referrer_Init RemoteException :"+e);
        }
        Log.v("Android_Native", "referrerUrl :"+referrerUrl);
        Log.v("Android_Native", "referrerClickTime :"+referrerClickTime);
        Log.v("Android_Native", "appInstallTime :"+appInstallTime);
        Log.v("Android_Native", "instantExperienceLaunched :"+instantExperienceLaunched);
        return fetched;
    }
    public void Get_Referrer_Start(){
        // Builds a new client on each call and replaces the previous reference.
        referrerClient = InstallReferrerClient.newBuilder(m_activity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Any other response code leaves Get_Referrer_State unchanged.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        Log.v("Android_Native", "InstallReferrerClient.InstallReferrerResponse.OK :");
                        int _state = 1;
                        // Connection established. A failed fetch reads as unavailable.
                        if(!Get_Referrer_Init()){
                            _state = 3;
                        }
                        // The state is set only after the fetch, so a value of 1 means the URL has
                        // already been stored.
                        Get_Referrer_State = _state;
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.v("Android_Native", "InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED :");
                        // API not available on the current Play Store app.
                        Get_Referrer_State = 2;
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.v("Android_Native", "InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE :");
                        // Connection couldn't be established.
                        Get_Referrer_State = 3;
                        break;
                }
                // Closes the connection after every result, because the referrer is read only
                // once.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect is only logged; nothing reconnects, and the state keeps its last
                // value.
                Log.v("Android_Native", "onInstallReferrerServiceDisconnected()");
            }
        });

    }
    /**
     * Callers poll this until it is non-zero before reading the URL.
     */
    public int Get_Referrer_State_Value(){
        return Get_Referrer_State;
    }
    public String Get_referrerUrl_Value(){
        return Get_referrerUrl;
    }

}
