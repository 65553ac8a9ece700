/*
 * Turns proximity and accelerometer readings into screen locks through the device policy manager,
 * or into screen wakes by briefly acquiring a full wake lock. Each start intent carries a mode in
 * "action", plus a delay and pause and notification-style extras. onStartCommand clears the mode
 * listeners and registers the shake listener and one mode listener, and when "permanent" is set it
 * builds a foreground notification whose buttons start the service again with new extras.
 * Proximity readings act through one-shot Timers, either in perform or in the pocket logic. In
 * pocket accelerometer mode, the proximity listener is added when the device is upside down and is
 * removed otherwise unless a lock just happened. Lock paths without an active admin post to a
 * main-looper Handler that shows a Toast, and onDestroy releases the wake lock, removes the
 * listeners and cancels the notification's pending intents.
 */
package com.dorlezo.proximitylockunlock_revamped;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields hold state shared between onStartCommand, the sensor listeners, the Timer threads and the
 * notification builders; each start intent overwrites most of them.
 */
public class maxwellservice extends Service {

    private SensorManager sensorManager;
    public Sensor shakesensor;
    /**
     * Time in milliseconds of the last shake that passed the threshold; it starts at 0, so the
     * first strong shake always passes the one-second spacing check.
     */
    public long lastshaketime;
    private DevicePolicyManager devicePolicyManager;
    /**
     * Built on the main looper, so a Toast asked for from a Timer thread or a sensor callback is
     * shown on the main thread.
     */
    Handler mHandler;
    private PowerManager powerManager;
    /**
     * Made fresh on each start; the mode code acquires it and releases it at once, which turns the
     * screen on without keeping it on.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Mode string from the "action" extra; the shown code compares it with lock, unlock,
     * lockunlock, pocketproximity and pocketacc.
     */
    private String action;
    public View view;
    /**
     * Of these, only receiver2 writes lockperformed and screen, setting screen back to true and
     * lockperformed back to false.
     */
    public boolean performed = false, lockperformed = false;
    public boolean screen = true;
    /**
     * Device admin component that every lock path checks with isAdminActive before calling
     * lockNow.
     */
    ComponentName admin;
    ImageView lock;
    ImageView unlock;
    ImageView lockunlock;
    ImageView pocketproximity;
    ImageView pocketacc;

    ImageView img_lock;
    ImageView img_unlock;
    ImageView img_lockunlock;
    ImageView img_pocket;
    ImageView img_pocketacc;
    RemoteViews remoteViews;
    RemoteViews remoteViews2;

    /**
     * Set once a start has registered listeners, and checked by onDestroy before it unregisters
     * them.
     */
    private boolean listenersRegistered;

    boolean notpocket;
    boolean autodone = false;
    /**
     * Shared between the pocket proximity Timer and pocketAccListener: false after a pocket lock
     * keeps the proximity listener attached while tilted, and true after a wake lets it be
     * removed.
     */
    boolean unregister = true;
    /**
     * From the "landscape" extra; when true, onConfigurationChanged detaches the proximity
     * listener in landscape and attaches it again otherwise.
     */
    private boolean land = false;


    boolean trigger = false;
    /**
     * Read from the "paused", "not" and "expandednot" extras; together they pick which
     * notification layout and button notification() builds.
     */
    boolean paused, notstyle, expandednot;

    Notification nott;

    /**
     * pi opens MainActivity and pending holds the pause or resume button; the other five are the
     * mode buttons that clicklisteners sets.
     */
    PendingIntent pendlock, pendunlock, pendlockunlock, pendpocket, pendpocketacc, pending, pi;

    private Sensor sensor;
    private Sensor sensoracc;

    /**
     * Milliseconds that each proximity Timer waits before it acts on a reading; 0 means it acts at
     * once.
     */
    private int delay = 0;


    /**
     * Binding always throws UnsupportedOperationException, so the service has to be driven with
     * start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");

    }

    /**
     * Returns START_REDELIVER_INTENT, so if the process is killed, the system restarts the service
     * with the last intent it delivered and the same mode is set up again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        admin = new ComponentName(this, MainActivity.DeviceAdminSample.class);
        // Only the intent built in notification() carries the "TEST" extra; when it is present, a
        // short Toast and a log line are shown.
        if(intent.getStringExtra("TEST") != null) {
            Toast.makeText(this, "!NULL", Toast.LENGTH_SHORT).show();
            Log.i("TAG", "!NULL");
        }


        // The stop path removes the foreground notification and calls stopSelf, which leads to
        // onDestroy.
        if(intent.getBooleanExtra("stop",false)) {
            stopForeground(true);

            powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // A wake lock is made here so that onDestroy's isHeld call has an object even when a
            // stop intent is the first start.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WAKELOCK");
            stopSelf();

        }



        else {
            notstyle = intent.getBooleanExtra("not",false);
            paused = intent.getBooleanExtra("paused",false);
            expandednot = intent.getBooleanExtra("expandednot",false);

            Log.i("PAUSED","" + paused);
            Log.i("NOTSTYLE",String.valueOf(notstyle));
            Log.i("EXPANDEDNOT",""+expandednot);

            // The proximity sensor is shared by every proximity path, and its getMaximumRange
            // value is the line between near and far.
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);


            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

            powerManager = (PowerManager) getSystemService(POWER_SERVICE);

            action = intent.getStringExtra("action");

            // The "pause" extra sets ispaused; every listener and perform check it, so a paused
            // service keeps its listeners but ignores their readings.
            ispaused = intent.getBooleanExtra("pause",false);
            Log.i("TAGGEDD",""+ispaused);


            // The mode listeners, the pocket accelerometer's proximity listener included, are
            // removed before one is registered again, so starting the service repeatedly, as the
            // notification buttons do, never leaves two modes listening at once.
            sensorManager.unregisterListener(pocketAccListener);
            sensorManager.unregisterListener(proximityListener);
            sensorManager.unregisterListener(pocketAccProximityListener);

            // Both flags are cleared and then exactly one of them is set below, according to the
            // mode.
            pocket = false;
            notpocket = false;

            // When the extra is missing, the service defaults to running in the foreground with a
            // notification.
            boolean permanent = intent.getBooleanExtra("permanent", true);


            delay = intent.getIntExtra("delay", 0);
            land = intent.getBooleanExtra("landscape", false);



            // ACQUIRE_CAUSES_WAKEUP makes acquire turn the screen on, which is how the unlock and
            // wake paths light the display.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WAKELOCK");


            sensoracc = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);

            shakesensor = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
            // The shake listener is registered whatever the mode, so a hard shake can lock in
            // every mode.
            sensorManager.registerListener(shakeListener, shakesensor, SensorManager.SENSOR_DELAY_NORMAL);

            // A new listener object is made on each start; only pocketAccListener registers it,
            // and only when the device is upside down.
            pocketAccProximityListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(final SensorEvent event) {
                    if(!ispaused) {
                        // Each proximity change schedules its own Timer that runs once after delay
                        // milliseconds, so with a delay of 2000 the lock or wake happens two
                        // seconds after the reading, even if the sensor has changed since; the
                        // task then cancels its Timer, which ends the Timer's thread.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                // A near reading in pocket mode locks the screen, and unregister
                                // is cleared so that small tilts do not remove this listener while
                                // the phone stays covered.
                                if (event.values[0] < sensor.getMaximumRange()) {

                                    if (devicePolicyManager.isAdminActive(admin)) {

                                        devicePolicyManager.lockNow();
                                        unregister = false;
                                    } else {
                                        sendmessage();

                                    }
                                } else if (event.values[0] >= sensor.getMaximumRange()) {


                                    // A far reading wakes the screen, and unregister is set so
                                    // that pocketAccListener may remove this listener once the
                                    // device is no longer upside down.
                                    wakeLock.acquire();
                                    wakeLock.release();
                                    unregister = true;
                                }
                                timer.cancel();
                            }
                        }, delay);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };



            // Pocket accelerometer mode listens to the accelerometer first; every other mode
            // listens to the proximity sensor directly.
            if (action.equals("pocketacc")) {

                sensorManager.registerListener(pocketAccListener, sensoracc, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
                pocketAccRegistered = true;
                pocket = true;
            } else {
                sensorManager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                proximityRegistered = true;
                notpocket = true;
            }



            listenersRegistered = true;
            // Without "permanent", any foreground notification from an earlier start is removed.
            if(permanent)
                notification();
            else stopForeground(true);

        }

        // The handler ignores the content of the message; any message shows the missing-admin
        // Toast.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                Toast.makeText(maxwellservice.this, "No active admin. Please restart app and accept admin policy", Toast.LENGTH_LONG).show();
            }
        };

        return START_REDELIVER_INTENT;
    }

    /**
     * Called from Timer threads and sensor callbacks; it sends an empty message so that the Toast
     * is shown on the main looper.
     */
    public void sendmessage() {
        mHandler.obtainMessage().sendToTarget();
    }


    /**
     * Each flag is set to true when the listener it names is registered.
     */
    boolean pocketAccRegistered, proximityRegistered, pocketAccProximityRegistered;
    SensorEventListener pocketAccListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] mGravity;
            // The readings are cloned so that normalizing them does not change the event's own
            // array.
            mGravity = event.values.clone();
            // Normalize the gravity vector
            double norm_Of_g = Math.sqrt(mGravity[0] * mGravity[0] + mGravity[1] * mGravity[1] + mGravity[2] * mGravity[2]);
            mGravity[0] = (float) (mGravity[0] / norm_Of_g);
            mGravity[1] = (float) (mGravity[1] / norm_Of_g);
            mGravity[2] = (float) (mGravity[2] / norm_Of_g);

            // Angle between the device's z axis and gravity: 0 when flat face up, 180 when flat
            // face down. A reading of (0, -9.81, 0) normalizes to (0, -1, 0), and acos(0) gives 90
            // degrees.
            int inclination = (int) Math.round(Math.toDegrees(Math.acos(mGravity[2])));



            // Near-flat tilts, under 25 or over 155 degrees, are skipped, because there the x and
            // y parts are too small to give a stable rotation.
            if (inclination >= 25 && inclination <= 155) {
                // atan2(x, y) is 0 when held upright and near 180 or -180 when upside down; for the
                // vector (0, -1, 0) above it gives atan2(0, -1) = 180.
                int rotationInDegree = (int) Math.round(Math.toDegrees(Math.atan2(mGravity[0], mGravity[1])));
                // Device held upside down: start watching the proximity sensor
                if (Math.abs(rotationInDegree) > 145) {
                    // This registers again on every upside-down reading; the sensor manager keeps
                    // the same listener for the same sensor.
                    sensorManager.registerListener(pocketAccProximityListener, sensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
                    pocketAccProximityRegistered = true;
                } else if(unregister){
                    sensorManager.unregisterListener(pocketAccProximityListener);
                }
            }
        }


        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    boolean pocket;

    /**
     * Used in every mode except pocketacc; the event is captured final, and the Timer reads its
     * values when it fires.
     */
    SensorEventListener proximityListener = new SensorEventListener() {


        @Override
        public void onSensorChanged(final SensorEvent event) {

            if(!ispaused) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (event.values[0] < sensor.getMaximumRange()) {

                            // In every mode except pocket proximity, a covered sensor runs the
                            // chosen action; pocket proximity locks when the admin is active.
                            if (!action.equals("pocketproximity")) {
                                perform(action);
                            } else if (devicePolicyManager.isAdminActive(admin)) {
                                devicePolicyManager.lockNow();
                            } else {
                                sendmessage();
                            }
                        } else if (event.values[0] >= sensor.getMaximumRange()) {

                            // Far readings do something only in pocket proximity mode, where they
                            // wake the screen; in the other modes only a covered sensor acts.
                            if (action.equals("pocketproximity")) {
                                wakeLock.acquire();
                                wakeLock.release();
                            }
                        }
                        timer.cancel();
                    }
                }, delay);

            }

        }


        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private boolean ispaused;

    /**
     * Runs on a Timer thread after a near reading. Each mode string is tested in turn, and a
     * string that matches none does nothing.
     */
    public void perform(String action) {

        if(!ispaused) {

            if (action.equals("lock")) {

                if (devicePolicyManager.isAdminActive(admin)) {
                    devicePolicyManager.lockNow();
                } else {
                    sendmessage();

                }
            }

            // In unlock mode, covering the sensor wakes the screen through a brief acquire and
            // release.
            if (action.equals("unlock")) {


                wakeLock.acquire();
                wakeLock.release();

            }

            if (action.equals("lockunlock")) {
                // From API 20 on, each display's state decides the action: with one display that
                // is on, the screen locks, and with it off, the screen wakes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                    for (Display display : dm.getDisplays()) {
                        if (display.getState() != Display.STATE_OFF) {
                            if (devicePolicyManager.isAdminActive(admin)) {
                                devicePolicyManager.lockNow();
                            } else {
                                sendmessage();
                            }

                        } else if (display.getState() == Display.STATE_OFF) {

                            wakeLock.acquire();
                            wakeLock.release();
                        }
                    }
                } else {

                    // Before API 20, the single isScreenOn flag picks lock or wake in the same
                    // way.
                    if (powerManager.isScreenOn()) {
                        if (devicePolicyManager.isAdminActive(admin)) {
                            devicePolicyManager.lockNow();
                        } else {
                            sendmessage();
                        }
                    } else {
                        wakeLock.acquire();
                        wakeLock.release();
                    }

                }
            }


        }
        }

    @Override
    public void onDestroy() {


        stopForeground(true);
        // Acquire and release always come in pairs elsewhere, so the lock is normally not held
        // here; the check avoids releasing a lock that is not held.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }


        // listenersRegistered is only set once a start has registered listeners, so a stop-only
        // start skips this.
        if (listenersRegistered) {
            sensorManager.unregisterListener(proximityListener);
            sensorManager.unregisterListener(pocketAccListener);
            sensorManager.unregisterListener(shakeListener);
            sensorManager.unregisterListener(pocketAccProximityListener);
        }
        // The pending intents only exist once the notification was built
        if (pi != null) {
            pendlock.cancel();
            pendunlock.cancel();
            pendlockunlock.cancel();
            pendpocket.cancel();
            pendpocketacc.cancel();
            pi.cancel();
            pending.cancel();
        }






        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The current configuration is read from resources. In the landscape option, the proximity
        // listener is detached in landscape and attached again in any other orientation, whatever
        // the mode.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(land) {
                sensorManager.unregisterListener(proximityListener);
            }
        } else {
            if(land) {
                sensorManager.registerListener(proximityListener, sensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
                proximityRegistered = true;
            }

        }

    }

    /**
     * Locks on a hard shake: the acceleration's magnitude minus gravity must be over 20 m/s², with
     * at least one second between locks.
     */
    SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if(!ispaused) {
                if (event.sensor.getType() == android.hardware.Sensor.TYPE_ACCELEROMETER) {
                    long curTime = System.currentTimeMillis();

                    // Readings within 1000 ms of the last lock are skipped. lastshaketime only
                    // changes when a shake passes, so weaker readings do not reset the wait.
                    if ((curTime - lastshaketime) > 1000) {

                        Log.i("UMER", "UMER");


                        float x = event.values[0];
                        float y = event.values[1];
                        float z = event.values[2];


                        // Example: (20, 20, 9.81) gives sqrt(400 + 400 + 96.2) = 29.94, and minus
                        // 9.81 that is 20.13, which is over 20, so the screen locks.
                        double acc = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
                        double accelerationBeyondGravity = acc - SensorManager.GRAVITY_EARTH;

                        if (accelerationBeyondGravity > 20) {
                            lastshaketime = curTime;
                            // Locks only with an active admin, like the proximity paths.
                            if (devicePolicyManager.isAdminActive(admin)) {
                                devicePolicyManager.lockNow();
                            } else {
                                sendmessage();
                            }
                        }

                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }


    };

    SensorEventListener pocketAccProximityListener;
    /**
     * Sets screen back to true and lockperformed back to false whenever it receives a broadcast.
     */
    BroadcastReceiver receiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            screen = true;
            lockperformed = false;
        }
    };

    /**
     * Builds the foreground notification for the current mode from paused, notstyle and
     * expandednot, using the RemoteViews that togglevisibility and clicklisteners prepare.
     */
    public void notification() {


        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification opens MainActivity; FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with request code 1.
        pi = PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_CANCEL_CURRENT);


        i.putExtra("intent", com.dorlezo.proximitylockunlock_revamped.maxwellservice.class);


        // For an action outside the five known modes, icon stays 0.
        int icon = 0;
        if(action.equals("lock"))
            icon = R.drawable.lockbig;

        if(action.equals("unlock"))
            icon = R.drawable.unlockbig;

        if(action.equals("lockunlock"))
            icon = R.drawable.lockunlock2;

        if(action.equals("pocketacc"))
            icon = R.drawable.xx;

        if(action.equals("pocketproximity"))
            icon =  R.drawable.x;

        String title = action;

        Intent intentlock = new Intent(this, com.dorlezo.proximitylockunlock_revamped.maxwellservice.class);
        intentlock.putExtra("TEST","TEST");
        // Makes a service PendingIntent with request code 0 that carries the "TEST" extra checked
        // at the top of onStartCommand.
        PendingIntent.getService(this, 0, intentlock, PendingIntent.FLAG_UPDATE_CURRENT);

        if(action.equals("pocketproximity"))
            title = "pocket proximity";
        else if(action.equals("pocketacc"))
            title = "pocket accelerometer";




        LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.notification, null);

          lock = view.findViewById(R.id.not_lock);
         unlock = view.findViewById(R.id.not_unlock);
         lockunlock = view.findViewById(R.id.not_lockunlock);
         pocketproximity = view.findViewById(R.id.not_pocket);
         pocketacc = view.findViewById(R.id.not_pocketacc);
        // remoteViews becomes the expanded bigContentView, and remoteViews2 is the collapsed
        // content used in every branch below.
        remoteViews = new RemoteViews(getPackageName(),R.layout.notification);
        remoteViews2 = new RemoteViews(getPackageName(),R.layout.notification2);




        // Both calls need the RemoteViews made just above, and clicklisteners must run before the
        // builder because it assigns pending, which the pause and resume branches attach.
        togglevisibility(action);
        clicklisteners();




        // On API 26 and later this also makes sure the "maxwellservices" channel exists, at low
        // importance.
        NotificationCompat.Builder notbuilder = getNotificationBuilder(this, "maxwellservices", NotificationManager.IMPORTANCE_LOW);



            // A paused start with the compact style gets a "pause" button, and an unpaused one
            // gets "resume"; both buttons send the intent chosen into pending.
            if (paused && notstyle && !expandednot) {
                nott = notbuilder.setSmallIcon(icon)
                        .setContentTitle(title + " is running")
                        .setContentText("tap to stop it")
                        .setContentIntent(pi)
                        .setContent(remoteViews2)
                        .addAction(R.drawable.pause, "pause", pending)
                        .build();
            } else if (!paused && notstyle && !expandednot) {
                nott = notbuilder.setSmallIcon(icon)
                        .setContentTitle(title + " is running")
                        .setContentText("tap to stop it")
                        .setContentIntent(pi)
                        .setContent(remoteViews2)
                        .addAction(R.drawable.resume, "resume", pending)
                        .build();
            }


        Log.i("quirky",""+paused);

            // The bitwise | evaluates both sides; for booleans it gives the same result as ||. Any
            // combination of the three flags not covered by these branches leaves nott as it was.
            if((!paused && notstyle && expandednot) | (!paused && !notstyle && !expandednot))
                nott = notbuilder.setSmallIcon(icon)
                        .setContentTitle(title + " is running")
                        .setContentText("tap to stop it")
                        .setContentIntent(pi)
                        .setContent(remoteViews2)
                        .build();

            // In the expanded style, the full button layout becomes the big view and the drag hint
            // is shown in the collapsed view.
            if(notstyle && !paused && expandednot) {
                nott.bigContentView = remoteViews;
                remoteViews2.setViewVisibility(R.id.dragexpand, View.VISIBLE);
            }
            else if(!notstyle && !paused && !expandednot) {
                remoteViews2.setViewVisibility(R.id.dragexpand, View.GONE);
                Log.i("TESTING", "true");
            }







        // Priority applies before API 26, where there are no channels; later versions take
        // importance from the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nott.priority = Notification.PRIORITY_LOW;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // notify and startForeground use the same id 1, so both show one notification, and the
        // second call ties it to the foreground service.
        notificationManager.notify(1, nott);


        startForeground(1, nott);
    }

    /**
     * Each mode button restarts the service with its action and the current style and delay, with
     * "paused" set to false. Each has its own request code, 10 to 50, because extras do not make
     * PendingIntents distinct, and with a shared code FLAG_UPDATE_CURRENT would merge them into
     * one.
     */
    public void clicklisteners() {

        Intent intentlock = new Intent(this, maxwellservice.class);
        Intent intentlockunlock = new Intent(this, maxwellservice.class);
        Intent intentunlock = new Intent(this, maxwellservice.class);
        Intent intentpocket = new Intent(this, maxwellservice.class);
        Intent intentpocketacc = new Intent(this, maxwellservice.class);



        intentlock.putExtra("action", "lock");
        intentlock.putExtra("not", notstyle);
        intentunlock.putExtra("action","unlock");
        intentunlock.putExtra("not", notstyle);
        intentlockunlock.putExtra("action", "lockunlock");
        intentlockunlock.putExtra("not", notstyle);
        intentpocket.putExtra("action", "pocketproximity");
        intentpocket.putExtra("not", notstyle);
        intentpocketacc.putExtra("action", "pocketacc");
        intentpocketacc.putExtra("not", notstyle);


        intentlock.putExtra("delay",delay);
        intentunlock.putExtra("delay",delay);
        intentlockunlock.putExtra("delay",delay);
        intentpocket.putExtra("delay",delay);
        intentpocketacc.putExtra("delay",delay);

        intentlock.putExtra("expandednot", expandednot);
        intentlock.putExtra("paused", false);
        intentunlock.putExtra("expandednot", expandednot);
        intentunlock.putExtra("paused", false);
        intentpocket.putExtra("expandednot", expandednot);
        intentpocket.putExtra("paused", false);
        intentlockunlock.putExtra("expandednot", expandednot);
        intentlockunlock.putExtra("paused", false);
        intentpocketacc.putExtra("expandednot", expandednot);
        intentpocketacc.putExtra("paused", false);

        pendunlock = PendingIntent.getService(this, 40, intentunlock, PendingIntent.FLAG_UPDATE_CURRENT);
        pendlock = PendingIntent.getService(this, 50, intentlock, PendingIntent.FLAG_UPDATE_CURRENT);
        pendlockunlock = PendingIntent.getService(this, 30, intentlockunlock, PendingIntent.FLAG_UPDATE_CURRENT);
        pendpocket = PendingIntent.getService(this, 20, intentpocket, PendingIntent.FLAG_UPDATE_CURRENT);
        pendpocketacc = PendingIntent.getService(this, 10, intentpocketacc, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.img_lock,pendlock);
        remoteViews.setOnClickPendingIntent(R.id.img_unlock,pendunlock);
        remoteViews.setOnClickPendingIntent(R.id.img_lockunlock, pendlockunlock);
        remoteViews.setOnClickPendingIntent(R.id.img_pocket, pendpocket);
        remoteViews.setOnClickPendingIntent(R.id.img_pocketacc,pendpocketacc);


        Intent intentpause = new Intent(this, maxwellservice.class);
        intentpause.putExtra("pause", true);
        intentpause.putExtra("delay",delay);
        intentpause.putExtra("not", notstyle);
        intentpause.putExtra("action", action);
        intentpause.putExtra("paused",false);

        Intent intentresume = new Intent(this, maxwellservice.class);
        intentresume.putExtra("pause", false);
        intentresume.putExtra("delay",delay);
        intentresume.putExtra("not", notstyle);
        intentresume.putExtra("action", action);
        intentresume.putExtra("paused",true);




        // The button alternates: with paused true it sends pause=true and paused=false, so the
        // next start pauses and shows "resume". That button sends pause=false and paused=true,
        // which resumes and shows "pause" again.
        if (paused) {

            pending = PendingIntent.getService(this, 99, intentpause, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {


            pending = PendingIntent.getService(this, 105, intentresume, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Returns a service PendingIntent for a mode, where "pocket" maps to pocketproximity, and
     * shows a Toast. Request code 50 matches pendlock, so FLAG_UPDATE_CURRENT replaces that
     * intent's extras.
     */
    public PendingIntent intents(String action) {
        Intent intent = new Intent(this, maxwellservice.class);
        switch (action) {
            case "lock":
                intent.putExtra("action", "lock");
                Toast.makeText(this, "LOCK", Toast.LENGTH_SHORT).show();
                break;
            case "unlock":
                intent.putExtra("action", "unlock");

                Toast.makeText(this, "UNLOCK", Toast.LENGTH_SHORT).show();
                break;
            case "lockunlock":
                intent.putExtra("action", "lockunlock");

                Toast.makeText(this, "LOCKUNLOCK", Toast.LENGTH_SHORT).show();
                break;
            case "pocket":

                intent.putExtra("action", "pocketproximity");
                Toast.makeText(this, "POCKETPROX", Toast.LENGTH_SHORT).show();
                break;
            case "pocketacc":
                intent.putExtra("action", "pocketacc");
                Toast.makeText(this, "POCKETACC", Toast.LENGTH_SHORT).show();
                break;
        }
        return PendingIntent.getService(this, 50, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows only the current mode's label and title in both layouts and hides that mode's own
     * button in the expanded layout, leaving the other four buttons for switching modes; an
     * unknown action changes nothing.
     */
    public void togglevisibility(String action) {
        switch (action) {
            case "lock":

                remoteViews.setViewVisibility(R.id.not_lock, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.not_unlock, View.GONE);
                remoteViews.setViewVisibility(R.id.not_lockunlock, View.GONE);
                remoteViews.setViewVisibility(R.id.not_pocket, View.GONE);
                remoteViews.setViewVisibility(R.id.not_pocketacc, View.GONE);

                remoteViews2.setViewVisibility(R.id.not_lock, View.VISIBLE);
                remoteViews2.setViewVisibility(R.id.not_unlock, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_lockunlock, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_pocket, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_pocketacc, View.GONE);

                remoteViews.setTextViewText(R.id.not_title, "Proximity Lock");

                remoteViews2.setTextViewText(R.id.not_title, "Proximity Lock");

                remoteViews.setViewVisibility(R.id.img_lock,View.GONE);
                remoteViews.setViewVisibility(R.id.img_lockunlock,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_pocket,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_pocketacc,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_unlock,View.VISIBLE);
                break;

            case "unlock":

                remoteViews.setViewVisibility(R.id.not_unlock, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.not_lock, View.GONE);
                remoteViews.setViewVisibility(R.id.not_lockunlock, View.GONE);
                remoteViews.setViewVisibility(R.id.not_pocket, View.GONE);
                remoteViews.setViewVisibility(R.id.not_pocketacc, View.GONE);

                remoteViews2.setViewVisibility(R.id.not_unlock, View.VISIBLE);
                remoteViews2.setViewVisibility(R.id.not_lock, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_lockunlock, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_pocket, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_pocketacc, View.GONE);

                remoteViews.setTextViewText(R.id.not_title, "Proximity Unlock");

                remoteViews2.setTextViewText(R.id.not_title, "Proximity Unlock");

                remoteViews.setViewVisibility(R.id.img_unlock,View.GONE);
                remoteViews.setViewVisibility(R.id.img_lockunlock,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_pocket,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_pocketacc,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_lock,View.VISIBLE);
                break;

            case "lockunlock":

                remoteViews.setViewVisibility(R.id.not_lockunlock, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.not_lock, View.GONE);
                remoteViews.setViewVisibility(R.id.not_unlock, View.GONE);
                remoteViews.setViewVisibility(R.id.not_pocket, View.GONE);
                remoteViews.setViewVisibility(R.id.not_pocketacc, View.GONE);

                remoteViews2.setViewVisibility(R.id.not_lockunlock, View.VISIBLE);
                remoteViews2.setViewVisibility(R.id.not_lock, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_unlock, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_pocket, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_pocketacc, View.GONE);

                remoteViews.setTextViewText(R.id.not_title, "Proximity Lock Unlock");

                remoteViews2.setTextViewText(R.id.not_title, "Proximity Lock Unlock");

                remoteViews.setViewVisibility(R.id.img_lockunlock,View.GONE);
                remoteViews.setViewVisibility(R.id.img_lock,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_pocket,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_pocketacc,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_unlock,View.VISIBLE);
                break;

            case "pocketacc":

                remoteViews.setViewVisibility(R.id.not_pocketacc, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.not_lock, View.GONE);
                remoteViews.setViewVisibility(R.id.not_unlock, View.GONE);
                remoteViews.setViewVisibility(R.id.not_pocket, View.GONE);
                remoteViews.setViewVisibility(R.id.not_lockunlock, View.GONE);

                remoteViews2.setViewVisibility(R.id.not_pocketacc, View.VISIBLE);
                remoteViews2.setViewVisibility(R.id.not_lock, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_unlock, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_pocket, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_lockunlock, View.GONE);

                remoteViews.setTextViewText(R.id.not_title, "Proximity PocketAcc");

                remoteViews2.setTextViewText(R.id.not_title, "Proximity PocketAcc");

                remoteViews.setViewVisibility(R.id.img_pocketacc,View.GONE);
                remoteViews.setViewVisibility(R.id.img_lockunlock,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_pocket,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_lock,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_unlock,View.VISIBLE);
                break;

            case "pocketproximity":

                remoteViews.setViewVisibility(R.id.not_pocket, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.not_unlock, View.GONE);
                remoteViews.setViewVisibility(R.id.not_lockunlock, View.GONE);
                remoteViews.setViewVisibility(R.id.not_lock, View.GONE);
                remoteViews.setViewVisibility(R.id.not_pocketacc, View.GONE);

                remoteViews2.setViewVisibility(R.id.not_pocket, View.VISIBLE);
                remoteViews2.setViewVisibility(R.id.not_unlock, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_lockunlock, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_lock, View.GONE);
                remoteViews2.setViewVisibility(R.id.not_pocketacc, View.GONE);

                remoteViews.setTextViewText(R.id.not_title, "Proximity Pocket");

                remoteViews2.setTextViewText(R.id.not_title, "Proximity Pocket");

                remoteViews.setViewVisibility(R.id.img_pocket,View.GONE);
                remoteViews.setViewVisibility(R.id.img_lockunlock,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_lock,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_pocketacc,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.img_unlock,View.VISIBLE);
                break;
        }


    }

    /**
     * Before API 26, the builder is made without a channel, and the importance argument is not
     * used.
     */
    public static NotificationCompat.Builder
    getNotificationBuilder(Context context, String channelId, int importance) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prepareChannel(context, channelId, importance);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        return builder;
    }

    /**
     * Makes the channel only when no channel with this id exists, so an existing channel is reused
     * with its current settings.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void prepareChannel(Context context, String id, int importance) {
        final String appName = context.getString(R.string.app_name);
        String description = "not descript";
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null && notificationManager.getNotificationChannel(id) == null) {
            final NotificationChannel nChannel = new NotificationChannel(id, appName, importance);

            nChannel.setDescription(description);

            notificationManager.createNotificationChannel(nChannel);
        }
    }

}
