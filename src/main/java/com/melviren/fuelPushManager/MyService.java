/*
 * Runs a once-per-second countdown in a background service and posts two local notifications when
 * their counters run out. Both counters live in the "TimeToNotify" preferences: a millisecond
 * energy timer and a reminder count that drops by one per tick. The first tick copies them into
 * fields, and every tick writes the lowered values back, so a recreated service resumes where it
 * stopped. Static flags show whether counting is under way and let other code ask the service to
 * stop, which zeroes both stored counters.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {

	/**
	 * mUpdateTime reposts itself through this handler, so removing its callbacks halts the loop.
	 */
	private final Handler mHandler = new Handler();

    /**
     * Cleared in onCreate and set on the first tick, so updateTime reloads the stored counters
     * once per service instance.
     */
    public static boolean isServiceActive = false;
    public static boolean StopService = false;
    public static String PackageName;
    public static String ReminderText;
    public static String EnergyText;

    /**
     * Lowered by 1000 each tick, while reminderTimeLeft is lowered by 1, so both run in roughly
     * seconds.
     */
    int energyPushTimeLeft;
    int reminderTimeLeft;
    
	@Override
	public void onCreate() {
		super.onCreate();
		isServiceActive = false;
		StopService = false;
		// Clears any pending tick before scheduling the first, so only one loop runs on this
		// handler.
		stopTimer();
		Log.e("", " Service Start");
		mHandler.postDelayed(mUpdateTime, 1000);
	}

	Runnable mUpdateTime = new Runnable() {
		public void run() {
			try {
                updateTime();
			}
			catch (Exception e){
				// A failed tick ends the service without rescheduling.
				stopSelf();
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky start lets the system recreate the service after it is killed; onCreate then
		// resumes from the persisted counters.
		return Service.START_STICKY;
	}

	void updateTime() {
        Log.e("", " timer started ");
		SharedPreferences settings;

        // Stopping also wipes the stored counters, so a later start does not resume an old
        // countdown.
        if (StopService){
            mHandler.removeCallbacks(mUpdateTime);
            Log.e("", " pause service called");
				settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
				final SharedPreferences.Editor prefEditor = settings.edit();
                prefEditor.putInt("TimeInMilis", 0);
                prefEditor.commit();
                prefEditor.putInt("ReminderCallDuration", 0);
                prefEditor.commit();

                isServiceActive = false;
                stopSelf();
		}
		else {
            if (!isServiceActive) {
                isServiceActive = true;
                settings = getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
                int TimeInMilis = settings.getInt("TimeInMilis", 0);
                Log.e("", " energyPushTime = " + TimeInMilis);

                int ReminderCallDuration = settings.getInt("ReminderCallDuration", 0);
                Log.e("", " timeReminder = " + ReminderCallDuration);
                energyPushTimeLeft = TimeInMilis;
                reminderTimeLeft = ReminderCallDuration;
            }
            //count down and store the time left until the energy push
                energyPushTimeLeft -= 1000;
                Log.e("", "" + energyPushTimeLeft);
                settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
                final SharedPreferences.Editor prefEditor = settings.edit();
                prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
                prefEditor.commit();

            reminderTimeLeft -= 1;
            Log.e("", "" + reminderTimeLeft);
            prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
            prefEditor.commit();

            // The window is one decrement wide, so this fires on a single tick: a stored 3500
            // gives 2500, 1500, 500, -500 and fires at -500, while a stored 0 fires on the first
            // tick.
            if (energyPushTimeLeft < 0 && energyPushTimeLeft >= -1000) {
                showPush("Your Energy is Full", "Its time for Underwater Killing.", 1);
            }
            // Fires only when the count hits -1; a stored 2 gives 1, 0, -1, so the reminder shows
            // on the third tick.
            if (reminderTimeLeft < 0 && reminderTimeLeft >= -1) {
                showPush("Get back Shooter", "Shoot some Angry Fish.",2);
            }
            // The loop ends only after both counters have passed their push windows.
            if (reminderTimeLeft < -1 && energyPushTimeLeft < -1000){
                Log.e("", " Stopping Service ");
                stopSelf();
            }
            else {
                mHandler.postDelayed(mUpdateTime, 1000);
            }

        }
	}

	/**
	 * The id keeps the two pushes apart; posting the same id again replaces the earlier
	 * notification.
	 */
	void showPush(CharSequence title, CharSequence text, int id ) {

        Log.e("showPush", title.toString());
        int icon;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final Resources res = getResources();
		try {
			// Takes the icon from another installed package, falling back to a by-name drawable
			// lookup if it is missing.
			icon = getPackageManager()
                    .getApplicationInfo("com.tbg.swampattack.fishshooting", 0).icon;
		} catch (final PackageManager.NameNotFoundException e) {
			icon = res.getIdentifier("app_icon", "drawable", "com.tbg.swampattack.fishshooting");
			e.printStackTrace();
		}

        Notification notification = new Notification(icon, title, System.currentTimeMillis() );

		// Launch the app
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(
                "com.tbg.swampattack.fishshooting");
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent,
				PendingIntent.FLAG_IMMUTABLE);

		notification.setLatestEventInfo(this, title, text, pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		if(mNotificationManager != null){
            mNotificationManager.notify(id, notification);
		}
	}

	public void stopTimer() {
		try {
            // Exceptions are swallowed, so callers need no handling.
            mHandler.removeCallbacks(mUpdateTime);
		} catch (Exception e) {
		}
	}
}
