package com.dorlezo.proximitylockunlock_revamped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives MainActivity's buttons and checks the intents it sends, without running the service.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName admin = new ComponentName(app, MainActivity.DeviceAdminSample.class);

    @Test
    public void asksForTheAdminOnlyWhenItIsNotActive() {
        // A fresh app has no active admin, so onCreate must ask for one.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // The first request was already taken off the queue, so null below means the second
        // activity asked for nothing.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void modeButtonsStartTheServiceWithTheChosenOptions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checks the defaults: empty delay gives 0, landscape unchecked, permanent checked, and
        // plain style, so all three notification flags are false.
        activity.findViewById(R.id.pocketacc).performClick();
        Intent plain = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, maxwellservice.class), plain.getComponent());
        assertEquals("pocketacc", plain.getStringExtra("action"));
        assertEquals(0, plain.getIntExtra("delay", -1));
        assertFalse(plain.getBooleanExtra("landscape", true));
        assertTrue(plain.getBooleanExtra("permanent", false));
        assertFalse(plain.getBooleanExtra("not", true) || plain.getBooleanExtra("expandednot", true)
                || plain.getBooleanExtra("paused", true));

        ((EditText) activity.findViewById(R.id.delay)).setText("1500");
        // Clicks toggle the boxes, so both defaults flip.
        activity.findViewById(R.id.landscape).performClick();
        activity.findViewById(R.id.permanent).performClick();
        activity.findViewById(R.id.withpause).performClick();
        activity.findViewById(R.id.lock).performClick();
        Intent paused = shadowOf(app).getNextStartedService();
        assertEquals("lock", paused.getStringExtra("action"));
        assertEquals(1500, paused.getIntExtra("delay", -1));
        assertTrue(paused.getBooleanExtra("landscape", false));
        assertFalse(paused.getBooleanExtra("permanent", true));
        assertTrue(paused.getBooleanExtra("not", false) && paused.getBooleanExtra("paused", false));
        assertFalse(paused.getBooleanExtra("expandednot", true));

        // The radio group is exclusive, so choosing expanded clears withpause and paused goes back
        // to false.
        activity.findViewById(R.id.expanded).performClick();
        activity.findViewById(R.id.unlock).performClick();
        Intent expanded = shadowOf(app).getNextStartedService();
        assertTrue(expanded.getBooleanExtra("not", false) && expanded.getBooleanExtra("expandednot", false));
        assertFalse(expanded.getBooleanExtra("paused", true));
    }

    @Test
    public void stopSendsStop() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.stop).performClick();
        // Stop goes through startService with a flag, not stopService.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("stop", false));
    }
}
