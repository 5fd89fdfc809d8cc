/*
 * Schedules local notifications with AlarmManager and shows them when each alarm fires.
 * addNotification stores the message, payload, sound flag and the current activity's class name as
 * extras on a broadcast PendingIntent aimed at this receiver. onReceive reads those extras back
 * and calls sendNotification. That method appends each message and payload to running lists in the
 * "PLATFORM_PREFS" shared preferences and posts one notification under a fixed id that lists every
 * message so far. clearNotifications empties those lists, cancels the alarm keyed by request code
 * 1 and removes every shown notification.
 */
package com.galritra;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.Hashtable;

public class NotificationWrapper extends BroadcastReceiver {
	/**
	 * These keys serve both as intent extras and as shared-preferences entries; NOTIFICATION_DATA
	 * and NOTIFICATION_MSG also name the accumulated preference lists.
	 */
	public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
	public static final String NOTIFICATION_SOUND = "NOTIFICATION_SOUND";
	public static final String NOTIFICATION_MSG = "NOTIFICATION_MSG";
	public static final String NOTIFICATION_ACTIVITY = "NOTIFICATION_ACTIVITY";
	/**
	 * Every shown notification uses this id, so each new one replaces the last one on screen
	 * instead of stacking.
	 */
	private static final int NOTIFICATION_ID = 1;
	protected static final String TAG = "NotificationManager";
	
	public static void clearNotifications() {
		// clear notification stats
		SharedPreferences prefs = PlatformActivity.getContext().getSharedPreferences("PLATFORM_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(NotificationWrapper.NOTIFICATION_DATA, "");
		editor.putString(NotificationWrapper.NOTIFICATION_MSG, "");
		editor.commit();	
		
		Intent notificationIntent = new Intent(PlatformActivity.getActivity(), NotificationWrapper.class);					
		// An alarm is cancelled only if its PendingIntent matches this one, request code 1
		// included, so alarms that addNotification set with other notificationId values keep
		// running.
		PendingIntent contentIntent = PendingIntent.getBroadcast(PlatformActivity.getActivity().getApplicationContext(), 
				1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
		AlarmManager am = (AlarmManager) PlatformActivity.getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		am.cancel(contentIntent);
		
		// clear notification bar
		NotificationManager manager = (NotificationManager) PlatformActivity.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}
	
	public static void addNotification(Hashtable<String, String> data) {
		// The value is parsed as a float and rounded, so "2.5" gives 3 and "-1" sets a time in the
		// past, which AlarmManager delivers at once; a missing key makes parseFloat throw.
		int secs = Math.round(Float.parseFloat(data.get("secsFromNow")));
		String payload = data.get("payload");
		String msg = data.get("msg");
		String sound = data.get("sound");
		int notificationId = Integer.parseInt(data.get("notificationId"));
		
		Log.i(NotificationWrapper.TAG, "NotificationManager.addNotification():" + payload + " secs:" + secs);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.SECOND, secs);
		
		AlarmManager am = (AlarmManager) PlatformActivity.getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);					
		Intent notificationIntent = new Intent(PlatformActivity.getActivity(), NotificationWrapper.class);
		notificationIntent.putExtra(NotificationWrapper.NOTIFICATION_DATA, payload);
		notificationIntent.putExtra(NotificationWrapper.NOTIFICATION_MSG, msg);
		notificationIntent.putExtra(NotificationWrapper.NOTIFICATION_SOUND, sound);
		// The activity class name travels with the alarm so sendNotification can rebuild an intent
		// to it with Class.forName.
		notificationIntent.putExtra(NotificationWrapper.NOTIFICATION_ACTIVITY, PlatformActivity.getActivity().getClass().getName());
		// notificationId is the request code: reusing an id replaces that alarm and, through
		// FLAG_UPDATE_CURRENT, its extras, while different ids schedule separate alarms.
		PendingIntent contentIntent = PendingIntent.getBroadcast(PlatformActivity.getActivity().getApplicationContext(), 
				notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), contentIntent);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The four extras are the ones written in addNotification.
		String msg = bundle.getString(NotificationWrapper.NOTIFICATION_MSG);
		String data = bundle.getString(NotificationWrapper.NOTIFICATION_DATA);
		String activity = bundle.getString(NotificationWrapper.NOTIFICATION_ACTIVITY);
		String sound = bundle.getString(NotificationWrapper.NOTIFICATION_SOUND);
		
		sendNotification(context, activity, data, msg, sound);
	}
	
	public static void sendNotification(Context context, String activity, String data, String msg, String sound) {			
		// update notification stats
		SharedPreferences prefs = context.getSharedPreferences("PLATFORM_PREFS", Context.MODE_PRIVATE);
		String msgPrefs = prefs.getString(NotificationWrapper.NOTIFICATION_MSG, "");
		String dataPrefs = prefs.getString(NotificationWrapper.NOTIFICATION_DATA, "");
		// Example: stored text "" plus "Hi" gives "Hi", and a second message "Yo" gives "Hi|Yo"; a
		// message that itself contains "|" is later split into several inbox lines.
		if (msgPrefs.equals(""))
			msgPrefs = msgPrefs + (msg);
		else
			msgPrefs = msgPrefs + "|" + (msg);
		
		if (dataPrefs.equals(""))
			dataPrefs = dataPrefs + "[" + data + "]";
		else 
			dataPrefs = dataPrefs.substring(0, dataPrefs.length() - 1) + "," + data + "]";
	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(NotificationWrapper.NOTIFICATION_DATA, dataPrefs);
		editor.putString(NotificationWrapper.NOTIFICATION_MSG, msgPrefs);
		// The lists are saved before the notification is built, so they grow even when building or
		// posting below fails.
		editor.commit();
		
		Notification notification;
		
		String applicationName = context.getString(context.getApplicationInfo().labelRes);
		
		try {
			String pkgName = context.getApplicationContext().getPackageName();
		    Resources resources = context.getPackageManager().getResourcesForApplication(pkgName);
		    
		    // Both the icon and the optional sound are looked up under the name "notification" in
		    // the app's drawable and raw resources; a missing resource yields id 0.
		    int resId = resources.getIdentifier("notification", "drawable", pkgName);	    
	        Bitmap bm = BitmapFactory.decodeResource(resources, resId);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {                    
                Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(resId)
                    .setLargeIcon(bm)
                    .setContentTitle(applicationName)
                    .setContentText(msg)
                    .setAutoCancel(true);
                
                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                inboxStyle.setBigContentTitle(applicationName);
                builder.setStyle(inboxStyle);
                
                // One inbox line per stored message, so the expanded view shows every message
                // since the last clearNotifications.
                String[] msgArray = msgPrefs.split("\\|");
                for (int n = 0; n < msgArray.length; n++) {
                    inboxStyle.addLine(msgArray[n]);
                }				        
                
                // add the sound
                if (sound != null) {
                	// A sound is added whenever the extra is non-null, whatever its text; resId is
                	// reused to hold the raw resource id.
                	resId = resources.getIdentifier("notification", "raw", pkgName);	    
                	builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
                }
                
                // add the intent
                Class<?> clazz = Class.forName(activity);
                // If the stored name does not resolve, Class.forName throws
                // ClassNotFoundException, which is caught below, and no notification is posted.
                Intent intent = new Intent(context, clazz);
                intent.putExtra(NotificationWrapper.NOTIFICATION_DATA, data);
                // SINGLE_TOP together with CLEAR_TOP brings an existing instance of the activity
                // forward and delivers the intent to it instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT keeps one shared PendingIntent whose
                // extra holds the latest payload.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                
                notification = builder.build();
			} else {
                // Before Jelly Bean there are no inbox lines, no sound and no tap intent; only the
                // latest message is shown.
                Notification.Builder builder = new Notification.Builder(context)
	                .setSmallIcon(resId)
	                .setLargeIcon(bm)
	                .setContentTitle(applicationName)
	                .setContentText(msg)
	                .setAutoCancel(true);
                
                notification = builder.getNotification();
			}
	        
	        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        // send the notification
	        manager.notify(NOTIFICATION_ID, notification);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	


}
