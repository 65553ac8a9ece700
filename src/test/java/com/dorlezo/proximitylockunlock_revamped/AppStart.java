package com.dorlezo.proximitylockunlock_revamped;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app as a launcher would, with Robolectric as the device: mvn -B test -Dtest=AppStart
 * [-Dmode=unlock|lockunlock|pocketproximity|pocketacc]. Not a test: the plain test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws IOException {
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, a reading of 0 counts as near and 5 as far.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensorManager).addSensor(proximity);
        // The accelerometer is needed for the shake and pocketacc modes.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen:");
        print(screen);
        save(screen, screen.getWidth(), "target/main-activity.png");

        // onCreate asks for the admin by starting an activity. Robolectric only records that, so
        // the admin is granted here as if the user accepted.
        Intent request = shadowOf(app).getNextStartedActivity();
        if (request != null && DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(request.getAction())) {
            System.out.println("Accepting the device-admin request");
            shadowOf(app.getSystemService(DevicePolicyManager.class))
                    .setActiveAdmin(request.<ComponentName>getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        }

        // Defaults to "lock". Any other value must equal a button's tag, or findViewWithTag
        // returns null.
        String mode = System.getProperty("mode", "lock");
        System.out.println("Pressing " + mode);
        screen.findViewWithTag(mode).performClick();

        ServiceController<maxwellservice> service = null;
        // Drains every start the click sent. The first builds the service and the rest go to the
        // same instance, as with a running service.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            service = service == null ? Robolectric.buildService(maxwellservice.class, intent).create() : service;
            service.withIntent(intent).startCommand(0, 1);
        }

        // Needs the permanent box at its default, checked. Without it there is no foreground
        // notification and this line fails.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
            System.out.println("Action: " + notification.actions[i].title);
        }
        // Inflates the notification's views into a throwaway parent so they can be printed and
        // drawn.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        print(content);
        // Uses the screen's width so both images match.
        save(content, screen.getWidth(), "target/notification.png");
    }

    private static void print(View view) {
        // A hidden view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in parentheses. Checkable views add [x] or [ ].
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")")
                    + (view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : ""));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(View view, int width, String path) throws IOException {
        // Exact width with unspecified height lets the view pick its own height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A view never laid out, like the notification, has height 0, so its measured height is
        // used instead.
        int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Gives the PNG a white background instead of a transparent one.
        bitmap.eraseColor(Color.WHITE);
        // Real pixels come only from the class's native graphics mode.
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
