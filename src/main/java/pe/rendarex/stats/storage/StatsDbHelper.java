package pe.rendarex.stats.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pe.rendarex.stats.AppApeStats;

/**
 * 統計データベース. 種類ごとに、その小文字の名前のテーブルを持つ.
 */
public final class StatsDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pe.rendarex.stats.stats.db";
    private static final int DATABASE_VERSION = 1;

    private static StatsDbHelper instance;

    private StatsDbHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads cannot each create a helper.
     */
    public static synchronized StatsDbHelper getInstance(final Context context) {
        if (instance == null) {
            // Uses the application context so the singleton holds no Activity or Service.
            instance = new StatsDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        for (AppApeStats.Type type : AppApeStats.Type.values()) {
            // Runs only when the database file is first created. Table names are the lower-case
            // toString, the same string insert uses.
            db.execSQL("CREATE TABLE " + type + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " package_name TEXT, timestamp INTEGER)");
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * アプリのパッケージ名と時刻を記録する.
     */
    public long insert(final AppApeStats.Type type, final String packageName, final long timestamp) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("timestamp", timestamp);
        // Returns the new row ID, or -1 if SQLite fails to insert.
        return getWritableDatabase().insert(type.toString(), null, values);
    }
}
