package com.melviren.fuelPushManager;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serviceIsRegistered() {
        assertEquals("com.melviren.fuelPushManager", context.getPackageName());
        assertNotNull(context.getPackageManager().resolveService(new Intent(context, MyService.class), 0));
    }
}
