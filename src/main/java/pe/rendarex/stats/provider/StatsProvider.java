package pe.rendarex.stats.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import pe.rendarex.stats.AppApeStats;
import pe.rendarex.stats.data.AccountStore;
import pe.rendarex.stats.data.AppSettingsStore;
import pe.rendarex.stats.entity.Account;
import pe.rendarex.stats.entity.ActivationRecord;
import pe.rendarex.stats.storage.StatsDbHelper;
import pe.rendarex.stats.util.Logger;
import pe.rendarex.stats.util.StatsProviderUtils;

public class StatsProvider extends ContentProvider {
    public StatsProvider() {
    }

    private static final int CODE_DEVICE_ID = 100;
    private static final int CODE_DEVICE = 110;

    private static final int CODE_USER_ID = 200;
    private static final int CODE_USER = 210;

    private static final int CODE_APPLICATIONS_ID = 300;
    private static final int CODE_APPLICATIONS = 310;

    private static final int CODE_UNINSTALLABLE_APPLICATIONS_ID = 400;
    private static final int CODE_UNINSTALLABLE_APPLICATIONS = 410;

    private static final int CODE_CONNECTIONS_ID = 1100;
    private static final int CODE_CONNECTIONS = 1110;

    private static final int CODE_USAGE_EVENTS_ID = 1300;
    private static final int CODE_USAGE_EVENTS = 1310;

    private static final int CODE_INSTALL_APPLICATIONS_ID = 10100;
    private static final int CODE_INSTALL_APPLICATIONS = 10110;

    private static final int CODE_UNINSTALL_APPLICATIONS_ID = 10200;
    private static final int CODE_UNINSTALL_APPLICATIONS = 10210;

    private static final int CODE_TIME_ZONE_ID = 10300;
    private static final int CODE_TIME_ZONE = 10310;

    public static final String ACCOUNT_PATH = "account";
    private static final int CODE_ACCOUNT = 10400;

    public static final String SETTING_PATH = "setting";
    private static final int CODE_SETTING = 10500;

    private static final int CODE_ESTIMATED_INSTALL_APPLICATIONS_ID = 10600;
    private static final int CODE_ESTIMATED_INSTALL_APPLICATIONS = 10610;

    private StatsDbHelper mOpenHelper;
    private UriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        String authority = StatsProviderUtils.getAuthority(getContext());
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        mUriMatcher.addURI(authority, AppApeStats.Type.DEVICE.toString() + "/#", CODE_DEVICE_ID);
        mUriMatcher.addURI(authority, AppApeStats.Type.DEVICE.toString(), CODE_DEVICE);

        mUriMatcher.addURI(authority, AppApeStats.Type.USER.toString() + "/#", CODE_USER_ID);
        mUriMatcher.addURI(authority, AppApeStats.Type.USER.toString(), CODE_USER);

        mUriMatcher.addURI(authority, AppApeStats.Type.APPLICATIONS.toString() + "/#", CODE_APPLICATIONS_ID);
        mUriMatcher.addURI(authority, AppApeStats.Type.APPLICATIONS.toString(), CODE_APPLICATIONS);

        mUriMatcher.addURI(authority, AppApeStats.Type.UNINSTALLABLE_APPLICATIONS.toString() + "/#", CODE_UNINSTALLABLE_APPLICATIONS_ID);
        mUriMatcher.addURI(authority, AppApeStats.Type.UNINSTALLABLE_APPLICATIONS.toString(), CODE_UNINSTALLABLE_APPLICATIONS);

        mUriMatcher.addURI(authority, AppApeStats.Type.CONNECTIONS.toString() + "/#", CODE_CONNECTIONS_ID);
        mUriMatcher.addURI(authority, AppApeStats.Type.CONNECTIONS.toString(), CODE_CONNECTIONS);

        mUriMatcher.addURI(authority, AppApeStats.Type.USAGE_EVENTS.toString() + "/#", CODE_USAGE_EVENTS_ID);
        mUriMatcher.addURI(authority, AppApeStats.Type.USAGE_EVENTS.toString(), CODE_USAGE_EVENTS);

        mUriMatcher.addURI(authority, AppApeStats.Type.INSTALL_APPLICATIONS.toString() + "/#", CODE_INSTALL_APPLICATIONS_ID);
        mUriMatcher.addURI(authority, AppApeStats.Type.INSTALL_APPLICATIONS.toString(), CODE_INSTALL_APPLICATIONS);

        mUriMatcher.addURI(authority, AppApeStats.Type.UNINSTALL_APPLICATIONS.toString() + "/#", CODE_UNINSTALL_APPLICATIONS_ID);
        mUriMatcher.addURI(authority, AppApeStats.Type.UNINSTALL_APPLICATIONS.toString(), CODE_UNINSTALL_APPLICATIONS);

        mUriMatcher.addURI(authority, AppApeStats.Type.TIME_ZONE.toString() + "/#", CODE_TIME_ZONE_ID);
        mUriMatcher.addURI(authority, AppApeStats.Type.TIME_ZONE.toString(), CODE_TIME_ZONE);

        mUriMatcher.addURI(authority, ACCOUNT_PATH, CODE_ACCOUNT);
        mUriMatcher.addURI(authority, SETTING_PATH, CODE_SETTING);

        mUriMatcher.addURI(authority, AppApeStats.Type.ESTIMATED_INSTALL_APPLICATIONS.toString() + "/#", CODE_ESTIMATED_INSTALL_APPLICATIONS_ID);
        mUriMatcher.addURI(authority, AppApeStats.Type.ESTIMATED_INSTALL_APPLICATIONS.toString(), CODE_ESTIMATED_INSTALL_APPLICATIONS);


        mOpenHelper = StatsDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String whereStatement = null;
        String[] whereArgs = null;

        if (!accessGranted()) {
            return null;
        }

        switch (mUriMatcher.match(uri)) {
            case CODE_DEVICE_ID:
            case CODE_USER_ID:
            case CODE_APPLICATIONS_ID:
            case CODE_UNINSTALLABLE_APPLICATIONS_ID:
            case CODE_CONNECTIONS_ID:
            case CODE_USAGE_EVENTS_ID:
            case CODE_INSTALL_APPLICATIONS_ID:
            case CODE_UNINSTALL_APPLICATIONS_ID:
            case CODE_TIME_ZONE_ID:
            case CODE_ESTIMATED_INSTALL_APPLICATIONS_ID:
                whereStatement = "_id = ?";
                whereArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                // Do not break here.
            case CODE_DEVICE:
            case CODE_USER:
            case CODE_APPLICATIONS:
            case CODE_UNINSTALLABLE_APPLICATIONS:
            case CODE_CONNECTIONS:
            case CODE_USAGE_EVENTS:
            case CODE_INSTALL_APPLICATIONS:
            case CODE_UNINSTALL_APPLICATIONS:
            case CODE_TIME_ZONE:
            case CODE_ESTIMATED_INSTALL_APPLICATIONS:
                if (whereStatement == null) {
                    whereStatement = selection;
                }

                if (whereArgs == null) {
                    whereArgs = selectionArgs;
                }

                SQLiteDatabase database = mOpenHelper.getReadableDatabase();

                String table = parseTable(uri);

                Cursor cursor = null;
                try {
                    cursor = database.query(table, projection, whereStatement, whereArgs, null, null, sortOrder);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                return cursor;
            case CODE_ACCOUNT:
                AccountStore accountStore = AccountStore.getInstance();

                Account account = accountStore.loadAccount(getContext());

                if (account == null) {
                    return null;
                }

                MatrixCursor matrixCursor = new MatrixCursor(
                        new String[]{
                                "device_id",
                                "password",
                                "is_temporary"
                        }
                );

                Object[] values = new Object[]{
                        account.deviceId,
                        account.password,
                        account.temporary ? Account.TEMPORARY_FLAG_ON : Account.TEMPORARY_FLAG_OFF
                };

                matrixCursor.addRow(values);

                return matrixCursor;

            case CODE_SETTING:
                AppSettingsStore appSettingsStore = AppSettingsStore.getInstance();

                ActivationRecord setting = appSettingsStore.loadSettings(getContext());

                if (setting == null) {
                    return null;
                }

                return setting.toCursor();
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String whereStatement,
                      String[] whereArgs) {
        if (!accessGranted()) {
            return -1;
        }

        switch (mUriMatcher.match(uri)) {
            case CODE_DEVICE_ID:
            case CODE_USER_ID:
            case CODE_APPLICATIONS_ID:
            case CODE_UNINSTALLABLE_APPLICATIONS_ID:
            case CODE_CONNECTIONS_ID:
            case CODE_USAGE_EVENTS_ID:
            case CODE_INSTALL_APPLICATIONS_ID:
            case CODE_UNINSTALL_APPLICATIONS_ID:
            case CODE_TIME_ZONE_ID:
            case CODE_ESTIMATED_INSTALL_APPLICATIONS_ID:
                whereStatement = "_id = ?";
                whereArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                // Do not break here.
            case CODE_DEVICE:
            case CODE_USER:
            case CODE_APPLICATIONS:
            case CODE_UNINSTALLABLE_APPLICATIONS:
            case CODE_CONNECTIONS:
            case CODE_USAGE_EVENTS:
            case CODE_INSTALL_APPLICATIONS:
            case CODE_UNINSTALL_APPLICATIONS:
            case CODE_TIME_ZONE:
            case CODE_ESTIMATED_INSTALL_APPLICATIONS:
                SQLiteDatabase database = mOpenHelper.getWritableDatabase();

                String table = parseTable(uri);

                int rows = -1;
                try {
                    rows = database.update(table, contentValues, whereStatement, whereArgs);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                return rows;
            case CODE_ACCOUNT:
            case CODE_SETTING:
                return -1;
            default:
                return -1;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        if (!accessGranted()) {
            return null;
        }

        switch (mUriMatcher.match(uri)) {
            case CODE_DEVICE:
            case CODE_USER:
            case CODE_APPLICATIONS:
            case CODE_UNINSTALLABLE_APPLICATIONS:
            case CODE_CONNECTIONS:
            case CODE_USAGE_EVENTS:
            case CODE_INSTALL_APPLICATIONS:
            case CODE_UNINSTALL_APPLICATIONS:
            case CODE_TIME_ZONE:
            case CODE_ESTIMATED_INSTALL_APPLICATIONS:
                SQLiteDatabase database = mOpenHelper.getWritableDatabase();

                String table = parseTable(uri);

                try {
                    long id = database.insertOrThrow(table, null, contentValues);
                    if (id >= 0) {
                        return ContentUris.withAppendedId(uri, id);
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                return null;
            case CODE_ACCOUNT:
            case CODE_SETTING:
                return null;
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String whereStatement, String[] whereArgs) {
        if (!accessGranted()) {
            return -1;
        }

        switch (mUriMatcher.match(uri)) {
            case CODE_DEVICE_ID:
            case CODE_USER_ID:
            case CODE_APPLICATIONS_ID:
            case CODE_UNINSTALLABLE_APPLICATIONS_ID:
            case CODE_CONNECTIONS_ID:
            case CODE_USAGE_EVENTS_ID:
            case CODE_INSTALL_APPLICATIONS_ID:
            case CODE_UNINSTALL_APPLICATIONS_ID:
            case CODE_TIME_ZONE_ID:
            case CODE_ESTIMATED_INSTALL_APPLICATIONS_ID:
                whereStatement = "_id = ?";
                whereArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                // Do not break here.
            case CODE_DEVICE:
            case CODE_USER:
            case CODE_APPLICATIONS:
            case CODE_UNINSTALLABLE_APPLICATIONS:
            case CODE_CONNECTIONS:
            case CODE_USAGE_EVENTS:
            case CODE_INSTALL_APPLICATIONS:
            case CODE_UNINSTALL_APPLICATIONS:
            case CODE_TIME_ZONE:
            case CODE_ESTIMATED_INSTALL_APPLICATIONS:
                SQLiteDatabase database = mOpenHelper.getWritableDatabase();

                String table = parseTable(uri);

                int rows = -1;
                try {
                    rows = database.delete(table, whereStatement, whereArgs);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                return rows;
            case CODE_ACCOUNT:
            case CODE_SETTING:
                return -1;
            default:
                return -1;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private boolean accessGranted() {
        AppSettingsStore appSettingsStore = AppSettingsStore.getInstance();

        Context context = getContext();
        ActivationRecord settings = appSettingsStore.loadSettings(context);

        if (settings != null && settings.isActivated()) {
            return true;
        } else {
            Logger.logDebug("[StatsProvider] Not activated.");
            return false;
        }
    }

    private String parseTable(Uri uri) {
        return uri.getPathSegments().get(0);
    }
}
