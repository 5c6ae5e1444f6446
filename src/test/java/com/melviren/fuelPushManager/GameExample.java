/*
 * Runs MyService under Robolectric the way the game would, printing what it does each simulated
 * second. installGame registers a package with an icon and a launcher activity. start seeds the
 * two counters in shared preferences, then creates and starts the service, so the stored values
 * exist before its first command. play advances the main looper one second at a time. Each second
 * it prints both counters and any posted notifications, then cancels them, until the service stops
 * itself.
 */
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

/** Does the game's part: Robolectric stands in for Android, and this class for the game that starts MyService. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * MyServiceTest checks that a notification's content intent targets this package.
     */
    static final String GAME = "com.tbg.swampattack.fishshooting";

    /** The phone has the game, with an icon and a launcher activity. */
    static void installGame() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        packages.installPackage(game);
        // The MAIN action and LAUNCHER category filter lets a launcher-intent query for the
        // package resolve to this activity.
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /**
     * The tests seed and observe the service's counters through this private preferences file.
     */
    static SharedPreferences counters() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
    }

    static int energy() {
        // A key that was never written reads as 0.
        return counters().getInt("TimeInMilis", 0);
    }

    static int reminder() {
        return counters().getInt("ReminderCallDuration", 0);
    }

    static ServiceController<MyService> start(int energy, int reminder) {
        // commit writes synchronously, so the values are stored before create runs on the next
        // line; startCommand uses flags 0 and start ID 1.
        counters().edit().putInt("TimeInMilis", energy).putInt("ReminderCallDuration", reminder).commit();
        return Robolectric.buildService(MyService.class).create().startCommand(0, 1);
    }

    static void tick() {
        // Runs whatever the main looper has scheduled within the next second of fake clock time;
        // the tests expect one counter step per call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void play() {
        installGame();
        // The system properties energy, reminder and stopAfter fall back to 0 when unset.
        MyService service = start(Integer.getInteger("energy", 0), Integer.getInteger("reminder", 0)).get();
        NotificationManager notifications = (NotificationManager)
                service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The loop only ends when the service calls stopSelf, so a service that never stops keeps
        // it running.
        for (int second = 1; !shadowOf(service).isStoppedBySelf(); second++) {
            tick();
            System.out.println("second " + second + ": TimeInMilis=" + energy()
                    + " ReminderCallDuration=" + reminder());
            for (StatusBarNotification posted : notifications.getActiveNotifications()) {
                Notification push = posted.getNotification();
                System.out.println("  notification " + posted.getId() + ": " + push.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + push.extras.getCharSequence(Notification.EXTRA_TEXT) + ", opens "
                        + shadowOf(push.contentIntent).getSavedIntent().getPackage());
            }
            // Cancelling here means each printed second shows only notifications posted during
            // that second.
            notifications.cancelAll();
            // second starts at 1, so an unset stopAfter of 0 never matches and no stop is forced.
            if (second == Integer.getInteger("stopAfter", 0)) {
                MyService.StopService = true;
            }
        }
        System.out.println("service stopped");
    }
}
