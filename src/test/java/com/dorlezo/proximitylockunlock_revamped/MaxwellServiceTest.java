package com.dorlezo.proximitylockunlock_revamped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs maxwellservice with the intents MainActivity really sends, and checks locks, wakes,
 * notifications and sensor listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxwellServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
    private ShadowSensorManager sensors;
    private Sensor proximity;
    private Sensor accelerometer;
    private ServiceController<maxwellservice> controller;

    @Before
    public void setUp() {
        sensors = shadowOf(app.getSystemService(SensorManager.class));
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a range of 5, a reading of 0 is near and 5 is far.
        shadowOf(proximity).setMaximumRange(5f);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(proximity);
        sensors.addSensor(accelerometer);
    }

    /**
     * Tests grant the admin before or partway through to cover both paths.
     */
    private void admin() {
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(app, MainActivity.DeviceAdminSample.class));
    }

    /** Presses the buttons of MainActivity and hands the intent it sends to the service. */
    private maxwellservice start(int... buttons) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int button : buttons) {
            activity.findViewById(button).performClick();
        }
        Intent intent = shadowOf(app).getNextStartedService();
        // Built once per test, so later start calls reach the same running instance. Each call
        // builds a new activity, so the options reset to their defaults.
        if (controller == null) {
            controller = Robolectric.buildService(maxwellservice.class, intent).create();
        }
        controller.withIntent(intent).startCommand(0, 1);
        return controller.get();
    }

    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(1L).build(), sensor);
    }

    /** The lock and wake run on a Timer thread; the toast is posted to the main looper. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times 10 ms, about 2 s. It idles the main looper each time so the posted
        // toast is shown, and fails if the condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean toast() {
        return ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("No active admin");
    }

    private static int wakes() {
        // Counts how often the latest wake lock was acquired.
        return shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld();
    }

    /** Without the admin a near reading shows the toast and does not lock; with it, it locks. */
    private void nearLocksOnlyWithTheAdmin() throws InterruptedException {
        send(proximity, 0f);
        await(MaxwellServiceTest::toast);
        // Once the toast has appeared, the lock attempt is over and the keyguard must still be
        // open.
        assertFalse(keyguard.isKeyguardLocked());

        admin();
        send(proximity, 0f);
        await(keyguard::isKeyguardLocked);
    }

    @Test
    public void notificationStyles() {
        // The permanent box is checked by default, so a foreground notification exists. Plain
        // style has no actions and no big view.
        Notification plain = shadowOf(start(R.id.lock)).getLastForegroundNotification();
        assertEquals("lock is running", plain.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertNull(plain.actions);
        assertNull(plain.bigContentView);

        Notification pause = shadowOf(start(R.id.withpause, R.id.unlock)).getLastForegroundNotification();
        assertEquals("pause", pause.actions[0].title);

        Notification expanded = shadowOf(start(R.id.expanded, R.id.pocketproximity)).getLastForegroundNotification();
        assertEquals("pocket proximity is running", expanded.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertNotNull(expanded.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.img_lock));
    }

    @Test
    public void withoutPermanentThereIsNoNotification() {
        // Clicking permanent unchecks it, and the service then posts no foreground notification.
        assertNull(shadowOf(start(R.id.permanent, R.id.lock)).getLastForegroundNotification());
    }

    @Test
    public void lockLocksANearReadingOnlyWithTheAdmin() throws Exception {
        start(R.id.lock);
        nearLocksOnlyWithTheAdmin();
    }

    @Test
    public void unlockWakesOnANearReading() throws Exception {
        start(R.id.unlock);
        send(proximity, 0f);
        await(() -> wakes() == 1);
        // Acquired once, then released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void lockunlockLocksWhileTheScreenIsOn() throws Exception {
        admin();
        start(R.id.lockunlock);
        send(proximity, 0f);
        await(keyguard::isKeyguardLocked);
    }

    @Test
    public void pocketProximityLocksWhenNearAndWakesWhenFar() throws Exception {
        start(R.id.pocketproximity);
        nearLocksOnlyWithTheAdmin();
        // A reading at the maximum range counts as far.
        send(proximity, 5f);
        await(() -> wakes() == 1);
    }

    @Test
    public void pocketAccelerometerWatchesProximityUpsideDown() throws Exception {
        admin();
        maxwellservice service = start(R.id.pocketacc);
        // In pocketacc mode the proximity listener is registered only once the accelerometer shows
        // the phone upside down.
        assertFalse(sensors.hasListener(service.pocketAccProximityListener, proximity));
        send(accelerometer, -1.5f, -9.7f, 0f);
        assertTrue("upside down, tilted to a negative angle", sensors.hasListener(service.pocketAccProximityListener, proximity));
        // Upright but upside down, with y at -9.81, keeps it registered.
        send(accelerometer, 0f, -9.81f, 0f);
        assertTrue(sensors.hasListener(service.pocketAccProximityListener, proximity));

        send(proximity, 0f);
        await(keyguard::isKeyguardLocked);
        send(proximity, 5f);
        await(() -> wakes() == 1);
    }

    @Test
    public void shakeLocksOncePerSecondAndOnlyWithTheAdmin() throws Exception {
        start(R.id.lock);
        // 35 on one axis is read as a shake.
        send(accelerometer, 35f, 0f, 0f);
        await(MaxwellServiceTest::toast);
        assertFalse(keyguard.isKeyguardLocked());

        admin();
        // Waits past the one-second gap after the first shake, or this shake would be ignored too.
        Thread.sleep(1100);
        send(accelerometer, 35f, 0f, 0f);
        // Checked at once with no await, so a shake lock must happen before send returns.
        assertTrue(keyguard.isKeyguardLocked());
        shadowOf(keyguard).setKeyguardLocked(false);
        // Within a second of the last lock, so this shake must be ignored.
        send(accelerometer, 35f, 0f, 0f);
        assertFalse(keyguard.isKeyguardLocked());
    }

    @Test
    public void pauseIgnoresReadings() throws Exception {
        admin();
        maxwellservice service = start(R.id.withpause, R.id.lock);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Delivers the pause action's intent with startId 2, as a tap on the action would.
        controller.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertEquals("resume", shadowOf(service).getLastForegroundNotification().actions[0].title);

        send(proximity, 0f);
        send(accelerometer, 35f, 0f, 0f);
        // A fixed wait, since nothing should happen. 200 ms gives the timer thread time to act if
        // it were going to.
        Thread.sleep(200);
        assertFalse(keyguard.isKeyguardLocked());
    }

    @Test
    public void landscapeOptionStopsProximityInLandscape() {
        maxwellservice service = start(R.id.landscape, R.id.lock);
        // Changing qualifiers alone does not reach the service, so onConfigurationChanged is
        // called by hand.
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(app.getResources().getConfiguration());
        assertFalse(sensors.hasListener(service.proximityListener, proximity));

        RuntimeEnvironment.setQualifiers("+port");
        service.onConfigurationChanged(app.getResources().getConfiguration());
        assertTrue(sensors.hasListener(service.proximityListener, proximity));
    }

    @Test
    public void modeSwitchAndStopLeaveNoStaleListener() {
        maxwellservice service = start(R.id.expanded, R.id.pocketacc);
        // Makes pocketacc register its proximity listener before the mode switch.
        send(accelerometer, 0f, -9.81f, 0f);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The lock image in the expanded view starts the service again. That intent is delivered
        // by hand with startId 2.
        notification.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.img_lock).performClick();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // After switching to lock, only its proximity and shake listeners may remain.
        assertEquals(new HashSet<>(Arrays.asList(service.proximityListener, service.shakeListener)),
                new HashSet<>(sensors.getListeners()));

        // Stop sent through the normal button. The service must stop itself, and destroy must
        // leave no listener.
        start(R.id.stop);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }
}
