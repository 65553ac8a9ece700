package pe.rendarex.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pe.rendarex.stats.data.AccountStore;
import pe.rendarex.stats.entity.Account;
import pe.rendarex.stats.entity.SdkInfo;
import pe.rendarex.stats.jobscheduler.UninstallJobService;
import pe.rendarex.stats.receiver.AppApeStatsReceiver;
import pe.rendarex.stats.service.MaintenanceService;
import pe.rendarex.stats.storage.StatsDbHelper;

/** The provider, the receiver and the services it starts, as Android calls them. */
@RunWith(RobolectricTestRunner.class)
public class StatsSdkTest {

    private static final String PREFIX = "pe.rendarex.stats.receiver.";
    private static final Uri BASE = Uri.parse("content://com.dorlezo.proximitylockunlock_revamped.statsprovider");

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Tests overwrite Build.VERSION.SDK_INT. This keeps the real level so tearDown can put it
     * back.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private Bundle result;

    @Before
    public void setUp() {
        // Clears the cached helper so each test opens a fresh database in its own application, not
        // one left by an earlier test. That is why the first insert below gets id 1.
        ReflectionHelpers.setStaticField(StatsDbHelper.class, "instance", null);
    }

    @After
    public void tearDown() {
        // SDK_INT is a static field, so without this a pinned level would carry into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private void activate() {
        // A stored activated_at is what the provider and receiver treat as activation. The value
        // 1234 comes back in the setting row and in SdkInfo. commit writes before returning, so
        // the next call sees it.
        app.getSharedPreferences("pe.rendarex.stats.setting_prefs", 0).edit().putLong("activated_at", 1234L).commit();
    }

    private Cursor query(String path) {
        return resolver.query(BASE.buildUpon().appendEncodedPath(path).build(), null, null, null, null);
    }

    /** Sends the way the receiver's own requests do: ordered, to the receiver, from a package. */
    private void send(String action, String from, Bundle extras, Bundle initial) {
        // Package broadcasts carry the package as "package:other.app" data, which is where
        // "other.app" in the recorded rows comes from. Other actions carry no data.
        Intent intent = new Intent(action, action.startsWith("android") ? Uri.parse("package:other.app") : null);
        intent.setComponent(new ComponentName(app, AppApeStatsReceiver.class));
        intent.putExtra(PREFIX + "extra.from", from);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Ordered, so this final receiver runs last and sees the result extras that
        // AppApeStatsReceiver left. initial is the starting result bundle.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Passing true creates an empty bundle when none was set, so result is never null
                // after a send.
                result = getResultExtras(true);
                result.putParcelableArrayList("list", (java.util.ArrayList<SdkInfo>) AppApeStatsReceiver.getSdkInfoList(this));
            }
        }, null, 0, null, initial);
        // Delivers the queued broadcasts now, so the asserts see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void providerRefusesUntilActivated() {
        Uri table = BASE.buildUpon().appendPath("install_applications").build();
        // Before activation, query and insert give null, and update and delete give -1.
        assertNull(resolver.query(table, null, null, null, null));
        assertNull(resolver.insert(table, new ContentValues()));
        assertEquals(-1, resolver.update(table, new ContentValues(), null, null));
        assertEquals(-1, resolver.delete(table, null, null));
        assertNull(query("setting"));
    }

    @Test
    public void providerTablesOnceActivated() {
        activate();
        Uri table = BASE.buildUpon().appendPath("usage_events").build();
        ContentValues values = new ContentValues();
        values.put("package_name", "a.app");
        values.put("timestamp", 5L);
        Uri row = resolver.insert(table, values);
        assertEquals(ContentUris.withAppendedId(table, 1), row);
        resolver.insert(table, values);

        assertEquals(2, resolver.query(table, null, null, null, null).getCount());
        values.put("package_name", "b.app");
        // A row URI limits the update to that one row.
        assertEquals(1, resolver.update(row, values, null, null));
        Cursor byId = resolver.query(row, new String[]{"package_name"}, null, null, null);
        assertTrue(byId.moveToFirst());
        assertEquals("b.app", byId.getString(0));
        assertEquals(1, byId.getCount());

        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(1, resolver.query(table, null, null, null, null).getCount());
    }

    @Test
    public void providerAccountAndSettingRows() {
        activate();
        // No account row exists until one is saved.
        assertNull(query("account"));
        AccountStore.getInstance().saveAccount(app, new Account("device", "secret", true));
        Cursor account = query("account");
        assertTrue(account.moveToFirst());
        assertEquals("device", account.getString(account.getColumnIndex("device_id")));
        assertEquals("secret", account.getString(account.getColumnIndex("password")));
        // An account saved as temporary is exposed as TEMPORARY_FLAG_ON.
        assertEquals(Account.TEMPORARY_FLAG_ON, account.getInt(account.getColumnIndex("is_temporary")));

        Cursor setting = query("setting");
        assertTrue(setting.moveToFirst());
        assertEquals(1234L, setting.getLong(setting.getColumnIndex("activated_at")));
    }

    @Test
    public void getAccountAnswersOtherPackagesWithoutReplacingAnAnswer() {
        AccountStore.getInstance().saveAccount(app, new Account("mine", "pw", false));
        // A request from this app's own package gets no answer.
        send(PREFIX + "action.GET_ACCOUNT", app.getPackageName(), null, null);
        assertNull(result.getParcelable("account"));

        send(PREFIX + "action.GET_ACCOUNT", "other.app", null, null);
        assertEquals("mine", result.<Account>getParcelable("account").deviceId);
        // A request with no sender is answered like one from another package.
        send(PREFIX + "action.GET_ACCOUNT", null, null, null);
        assertEquals("mine", result.<Account>getParcelable("account").deviceId);

        Bundle answered = new Bundle();
        answered.putParcelable("account", new Account("theirs", "pw", false));
        // An account already in the result extras is left in place.
        send(PREFIX + "action.GET_ACCOUNT", "other.app", null, answered);
        assertEquals("theirs", result.<Account>getParcelable("account").deviceId);
    }

    /** Another app's receiver for the request, holding the SDK's permission or not. */
    private List<Intent> otherApp(String packageName, String... permissions) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        shadowOf(app.getPackageManager()).installPackage(info);
        List<Intent> received = new ArrayList<>();
        app.createPackageContext(packageName, 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(PREFIX + "action.GET_ACCOUNT"));
        return received;
    }

    @Test
    public void requestsReachOnlyAppsWithTheSdkPermission() throws Exception {
        // Sets API 25 for this request. tearDown restores the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        List<Intent> peer = otherApp("peer.app", "pe.rendarex.stats.permission.RECEIVE");
        // Requests no permission, so it must not receive the request.
        List<Intent> other = otherApp("other.app");
        AppApeStatsReceiver.requestAccount(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, peer.size());
        assertTrue(other.isEmpty());
    }

    @Test
    public void getSdkInfoAppendsThisAppOnceActivated() {
        send(PREFIX + "action.GET_SDK_INFO", "other.app", null, null);
        // Before activation, no SdkInfo list is added to the result.
        assertNull(result.getParcelableArrayList("list"));

        activate();
        send(PREFIX + "action.GET_SDK_INFO", "other.app", null, null);
        List<SdkInfo> list = result.getParcelableArrayList("list");
        assertEquals(1, list.size());
        assertEquals(app.getPackageName(), list.get(0).packageName);
        assertEquals(1234L, list.get(0).activatedAt);
    }

    @Test
    public void accountRegisteredIsSavedOnlyWhenActivated() {
        Bundle extras = new Bundle();
        extras.putParcelable(PREFIX + "extra.account", new Account("sent", "pw", false));
        send(PREFIX + "action.ACCOUNT_REGISTERED", "other.app", extras, null);
        assertNull(AccountStore.getInstance().loadAccount(app));

        activate();
        send(PREFIX + "action.ACCOUNT_REGISTERED", "other.app", extras, null);
        assertEquals("sent", AccountStore.getInstance().loadAccount(app).deviceId);
    }

    @Test
    public void uninstallIsRecordedByTheJob() {
        activate();
        send(Intent.ACTION_PACKAGE_FULLY_REMOVED, null, null, null);
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        // The uninstall is not written directly. It is scheduled as one pending job.
        assertEquals(1, jobs.size());

        JobParameters params = mock(JobParameters.class);
        // The job reads the package from the extras of its JobInfo, so the mock hands those over.
        when(params.getExtras()).thenReturn(jobs.get(0).getExtras());
        Robolectric.buildService(UninstallJobService.class).create().get().onStartJob(params);
        Cursor uninstalls = query("uninstall_applications");
        assertTrue(uninstalls.moveToFirst());
        assertEquals("other.app", uninstalls.getString(uninstalls.getColumnIndex("package_name")));
    }

    @Test
    public void beforeOreoTheMaintenanceServiceRecords() {
        activate();
        // At API 25, package broadcasts start MaintenanceService instead of scheduling a job.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        send(Intent.ACTION_PACKAGE_ADDED, null, null, null);
        Intent installed = shadowOf(app).getNextStartedService();
        assertEquals(MaintenanceService.class.getName(), installed.getComponent().getClassName());
        Robolectric.buildService(MaintenanceService.class, installed).create().startCommand(0, 1);
        Cursor installs = query("install_applications");
        assertTrue(installs.moveToFirst());
        assertEquals("other.app", installs.getString(installs.getColumnIndex("package_name")));

        send(Intent.ACTION_BOOT_COMPLETED, null, null, null);
        Intent boot = shadowOf(app).getNextStartedService();
        // Boot starts the service with no extras. It then runs maintenance and records the time
        // under "maintenance".
        assertNull(boot.getExtras());
        Robolectric.buildService(MaintenanceService.class, boot).create().startCommand(0, 1);
        assertTrue(app.getSharedPreferences("pe.rendarex.stats.task_executed_at_prefs", 0).getLong("maintenance", 0) > 0);
    }
}
