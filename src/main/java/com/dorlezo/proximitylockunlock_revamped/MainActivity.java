package com.dorlezo.proximitylockunlock_revamped;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Start screen: asks for the device admin that locking needs, and starts maxwellservice with the
 * chosen mode, delay, landscape option and notification style.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(this, DeviceAdminSample.class);
        // Only asks when the admin is not active yet, so reopening the screen after granting it
        // starts nothing. The system screen can still be declined, so locking may run without the
        // admin.
        if (!devicePolicyManager.isAdminActive(admin)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
            startActivity(intent);
        }
    }

    /**
     * The mode buttons: each carries its action as its tag.
     */
    public void start(View button) {
        String delay = ((EditText) findViewById(R.id.delay)).getText().toString();
        int style = ((RadioGroup) findViewById(R.id.style)).getCheckedRadioButtonId();

        Intent intent = new Intent(this, maxwellservice.class);
        // The tag of the pressed button is the action string, for example "lock" or "pocketacc".
        intent.putExtra("action", (String) button.getTag());
        // An empty field sends 0. Any other text must be a whole number for parseInt.
        intent.putExtra("delay", delay.isEmpty() ? 0 : Integer.parseInt(delay));
        intent.putExtra("landscape", ((CheckBox) findViewById(R.id.landscape)).isChecked());
        intent.putExtra("permanent", ((CheckBox) findViewById(R.id.permanent)).isChecked());
        // One radio group drives three flags. Plain sets none, expanded sets not and expandednot,
        // and withpause sets not and paused.
        intent.putExtra("not", style != R.id.plain);
        intent.putExtra("expandednot", style == R.id.expanded);
        intent.putExtra("paused", style == R.id.withpause);
        startService(intent);
    }

    public void stop(View button) {
        Intent intent = new Intent(this, maxwellservice.class);
        // Sent through startService so the running service receives the stop flag in its own
        // command and stops itself.
        intent.putExtra("stop", true);
        startService(intent);
    }

    /**
     * Has no code of its own. It only gives the admin component a class to name.
     */
    public static class DeviceAdminSample extends DeviceAdminReceiver {
    }
}
