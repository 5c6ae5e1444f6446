/*
 * Checks MyService's countdown under Robolectric using GameExample's helpers. Each test installs
 * the game, seeds the counters with start, steps the main looper with tick, and asserts counter
 * values, notifications and self-stop. The expected numbers show each tick taking 1000 from the
 * energy counter and 1 from the reminder counter. Notification 1 is posted when energy goes below
 * zero and notification 2 when the reminder does, each only once.
 */
package com.melviren.fuelPushManager;

import static com.melviren.fuelPushManager.GameExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Before
    public void setUp() {
        installGame();
    }

    private static void assertPush(Notification push, String title, String text) {
        assertEquals(title, push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, push.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * The 20-tick cap keeps a service that never stops from hanging the test; it then returns 20.
     */
    private static int ticksUntilStopped(ServiceController<MyService> service) {
        int ticks = 0;
        while (!shadowOf(service.get()).isStoppedBySelf() && ticks < 20) {
            tick();
            ticks++;
        }
        return ticks;
    }

    @Test
    public void serviceIsRegistered() {
        assertEquals("com.melviren.fuelPushManager", context.getPackageName());
        // A non-null result means MyService is declared in the manifest.
        assertNotNull(context.getPackageManager().resolveService(new Intent(context, MyService.class), 0));
    }

    @Test
    public void energyPushIsPostedOnceWhenEnergyIsFull() {
        // 2500 becomes 1500 and then 500 with no push; the third tick reaches -500, the first
        // value below zero, and posts notification 1.
        start(2500, 100);
        tick();
        assertEquals(1500, energy());
        tick();
        assertEquals(500, energy());
        assertNull(notifications.getNotification(1));
        tick();
        assertEquals(-500, energy());
        Notification push = notifications.getNotification(1);
        assertPush(push, "Your Energy is Full", "Its time for Underwater Killing.");
        // Masking with FLAG_AUTO_CANCEL checks that bit alone, whatever other flags are set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, push.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, push.defaults);
        assertEquals(android.R.drawable.sym_def_app_icon, push.icon);
        assertEquals(GAME, shadowOf(push.contentIntent).getSavedIntent().getPackage());
        manager.cancelAll();
        tick();
        assertEquals(0, notifications.size());
    }

    @Test
    public void reminderPushIsPostedOnceBesideTheEnergyPush() {
        start(2500, 2);
        tick();
        tick();
        // The reminder goes 2, 1, 0 without a push, and reaches -1 on the third tick.
        assertNull(notifications.getNotification(2));
        tick();
        assertPush(notifications.getNotification(2), "Get back Shooter", "Shoot some Angry Fish.");
        assertNotNull(notifications.getNotification(1));
        manager.cancelAll();
        tick();
        assertEquals(0, notifications.size());
    }

    @Test
    public void serviceStopsItselfOnceBothCountersArePastTheirWindow() {
        // These counts fit a stop one tick after both counters are below zero. From (2500, 0),
        // energy first goes negative on tick 3, so the service stops on tick 4. From (0, 3), the
        // reminder reaches -1 on tick 4, so it stops on tick 5. The extra tick shows that a
        // stopped service leaves the counters at -5000 and -2.
        assertEquals(4, ticksUntilStopped(start(2500, 0)));
        assertEquals(5, ticksUntilStopped(start(0, 3)));
        tick();
        assertEquals(-5000, energy());
        assertEquals(-2, reminder());
    }

    @Test
    public void stopServiceZeroesBothCountersAndStops() {
        ServiceController<MyService> service = start(1500, 1);
        // After this tick the counters are 500 and 0, so the zeroes asserted below come from the
        // flag, not from counting.
        tick();
        MyService.StopService = true;
        tick();
        assertEquals(0, energy());
        assertEquals(0, reminder());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, notifications.size());
    }

    @Test
    public void recreatedServiceResumesFromTheStoredTime() {
        ServiceController<MyService> first = start(5000, 10);
        // A null intent is what the system passes when it restarts a sticky service.
        assertEquals(Service.START_STICKY, first.get().onStartCommand(null, 0, 2));
        tick();
        // Halting the first timer leaves the new instance as the only one counting.
        first.get().stopTimer();
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        tick();
        // From (5000, 10), the first tick gives 4000 and 9, and the new instance's tick gives 3000
        // and 8, so it read the stored values rather than starting over.
        assertEquals(3000, energy());
        assertEquals(8, reminder());
    }
}
