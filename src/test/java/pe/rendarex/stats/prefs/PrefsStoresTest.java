package pe.rendarex.stats.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoresTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Writes a legacy database of the SDK's earlier versions. */
    private File legacy(String name, String create, String insert, Object... values) {
        // The stores look for legacy files at this path. The databases folder may not exist yet in
        // a fresh application.
        File file = app.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        database.execSQL(create);
        database.execSQL(insert, values);
        database.close();
        return file;
    }

    @Test
    public void legacyDatabasesMigrateOnceAndAreDeleted() {
        // An is_temporary of 1 must come out as true.
        File account = legacy("pe.rendarex.stats.account.db",
                "CREATE TABLE account (device_id TEXT, password TEXT, is_temporary INTEGER)",
                "INSERT INTO account VALUES (?, ?, ?)", "device", "secret", 1);
        File user = legacy("pe.rendarex.stats.user.db", "CREATE TABLE user (sex INTEGER, birth_year INTEGER)",
                "INSERT INTO user VALUES (?, ?)", 0, 1990);
        File setting = legacy("pe.rendarex.stats.setting.db",
                "CREATE TABLE setting (is_debug_mode INTEGER, access_token TEXT)",
                "INSERT INTO setting VALUES (?, ?)", 1, "token");
        File sdkInfo = legacy("pe.rendarex.stats.sdk_info.db", "CREATE TABLE sdk_info (activated_at INTEGER)",
                "INSERT INTO sdk_info VALUES (?)", 1234L);
        SQLiteDatabase database = SQLiteDatabase.openDatabase(sdkInfo.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        database.execSQL("CREATE TABLE enabled_type (type TEXT)");
        // Stored type names in lower case come out as the upper-case set USAGE_EVENTS and
        // TIME_ZONE.
        database.execSQL("INSERT INTO enabled_type VALUES (?), (?)", new Object[]{"usage_events", "time_zone"});
        database.close();

        // Creating the store is what migrates the legacy databases.
        SharedPreferences accountPrefs = new AccountStore(app).prefs;
        assertEquals("device", accountPrefs.getString("device_id", null));
        assertEquals("secret", accountPrefs.getString("password", null));
        assertTrue(accountPrefs.getBoolean("is_temporary", false));

        SharedPreferences userPrefs = new UserStore(app).prefs;
        assertEquals(0, userPrefs.getInt("sex", -1));
        assertEquals(1990, userPrefs.getInt("birth_year", 0));

        SettingStore settingStore = new SettingStore(app);
        // activated_at moves from the sdk_info database into the setting store.
        assertEquals(1234L, settingStore.getActivatedAt().getTime());
        assertTrue(settingStore.prefs.getBoolean("is_debug_mode", false));
        assertEquals("token", settingStore.prefs.getString("access_token", null));
        assertEquals(new HashSet<>(Arrays.asList("USAGE_EVENTS", "TIME_ZONE")),
                settingStore.prefs.getStringSet("enabled_types", null));

        for (File file : new File[]{account, user, setting, sdkInfo}) {
            assertFalse(file.exists());
        }
        // The files are gone, so a new store must not migrate again and overwrite this value.
        accountPrefs.edit().putString("device_id", "changed").commit();
        assertEquals("changed", new AccountStore(app).prefs.getString("device_id", null));
    }

    @Test
    public void serviceConnectionsTurnIntoJsonOnce() throws Exception {
        // Legacy form: a plain user id string stored under the service id.
        app.getSharedPreferences("pe.rendarex.stats.service_connection_prefs", 0).edit()
                .putString("service", "user").commit();
        // The first store converts the entry. The second must read the converted JSON rather than
        // convert it again.
        new ServiceConnectionStore(app);
        JSONObject connection = new ServiceConnectionStore(app).getAllConnections().get("service");
        assertEquals("service", connection.getString("service_id"));
        assertEquals("user", connection.getString("user_id"));
    }

    @Test
    public void estimatorSavesTheRecords() {
        // "a.app" appears twice but is stored once, since the records are saved as a string set.
        new EstimatorStore(app).saveRecords(new java.util.ArrayList<>(Arrays.asList("a.app", "b.app", "a.app")), 42L);
        SharedPreferences prefs = app.getSharedPreferences("pe.rendarex.stats.estimator_prefs", 0);
        assertEquals(new HashSet<>(Arrays.asList("a.app", "b.app")), prefs.getStringSet("package_name_records", null));
        assertEquals(42L, prefs.getLong("timestamp", 0));
    }
}
