/*
 * Holds project settings in one private prefs file: an activation time, a debug flag, an access
 * token and the set of enabled AppApeStats.Type values. The constructor opens the file and
 * migrates from up to two legacy SQLite databases, reading, closing and deleting each one
 * independently. getActivatedAt and getEnabledTypes return null when their key is absent. The
 * setters that accept null remove the key, so null comes back on the next read.
 */
package pe.rendarex.stats.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pe.rendarex.stats.AppApeStats;
import pe.rendarex.stats.util.DatabaseUtils;

/**
 * プロジェクト設定の保存/取得をするクラス.
 */
public final class SettingStore {

    /** ストレージのキー名. */
    private static final String PREFS_NAME = "pe.rendarex.stats.setting_prefs";

    private static final String ACTIVATED_AT_KEY = "activated_at";
    private static final String IS_DEBUG_MODE_KEY = "is_debug_mode";
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String ENABLED_TYPES_KEY = "enabled_types";

    public SharedPreferences prefs;

    /**
     * コンストラクタ.
     *
     * @param context アプリケーションコンテキスト.
     */
    public SettingStore(final Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // 既存ユーザ向けの移行処理
        loadFromDatabases(context);
    }

    /**
     * 有効化日時を取得する.
     *
     * @return 有効化日時. 保存されていなければ {@code null}.
     */
    public final Date getActivatedAt() {
        // The contains check makes a missing value return null instead of a Date at epoch 0.
        if (prefs.contains(ACTIVATED_AT_KEY)) {
            // Stored as epoch milliseconds taken from Date.getTime.
            return new Date(prefs.getLong(ACTIVATED_AT_KEY, 0));
        }
        return null;
    }

    /**
     * デバッグモードかを取得する.
     *
     * @return デバッグモードかを返す.
     */
    private boolean isDebugMode() {
        return prefs.getBoolean(IS_DEBUG_MODE_KEY, false);
    }

    /**
     * アクセストークンを取得する.
     *
     * @return 保存されたアクセストークンを返す.
     */
    private String getAccessToken() {
        return prefs.getString(ACCESS_TOKEN_KEY, null);
    }

    /**
     * 有効化されたタイプの一覧を取得する.
     *
     * @return 有効化されたタイプの一覧. 保存されていなければ {@code null}.
     */
    private List<AppApeStats.Type> getEnabledTypes() {
        // null here means the key is absent; a stored empty set instead yields an empty list.
        Set<String> enabledTypes = prefs.getStringSet(ENABLED_TYPES_KEY, null);
        if (enabledTypes == null) {
            return null;
        }

        List<AppApeStats.Type> types = new ArrayList<>();
        // Walking Type.values() makes the result follow enum declaration order rather than storage
        // order, and stored strings that match no type's toUpperString are dropped. For example, a
        // stored set of three strings, two of which match, gives a two-element list.
        for (AppApeStats.Type type : AppApeStats.Type.values()) {
            if (enabledTypes.contains(type.toUpperString())) {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * 有効化日時を保存する. {@code null} の場合は削除する.
     *
     * @param date 保存する日時を指定する.
     */
    private void setActivatedAt(final Date date) {
        SharedPreferences.Editor editor = prefs.edit();
        // Removing the key instead of storing a placeholder keeps hasActivatedAt and
        // getActivatedAt consistent, since both then report absence.
        if (date == null) {
            editor.remove(ACTIVATED_AT_KEY);
        } else {
            editor.putLong(ACTIVATED_AT_KEY, date.getTime());
        }
        editor.apply();
    }

    /**
     * デバッグモードを保存する.
     *
     * @param isDebugMode 保存するデバッグモードを指定する.
     */
    private void setDebugMode(final boolean isDebugMode) {
        prefs.edit()
                .putBoolean(IS_DEBUG_MODE_KEY, isDebugMode)
                .apply();
    }

    /**
     * アクセストークンを保存する. {@code null} の場合は削除する.
     *
     * @param accessToken 保存するアクセストークンを指定する.
     */
    private void setAccessToken(final String accessToken) {
        SharedPreferences.Editor editor = prefs.edit();
        if (accessToken == null) {
            editor.remove(ACCESS_TOKEN_KEY);
        } else {
            editor.putString(ACCESS_TOKEN_KEY, accessToken);
        }
        editor.apply();
    }

    /**
     * 有効化されたタイプの一覧を保存する. {@code null} の場合は削除する.
     *
     * @param enabledTypes 保存するタイプのリストを指定する.
     */
    private void setEnabledTypes(final List<AppApeStats.Type> enabledTypes) {
        // null removes the key, so getEnabledTypes returns null again. An empty list falls through
        // and stores an empty set, which reads back as an empty list.
        if (enabledTypes == null) {
            prefs.edit().remove(ENABLED_TYPES_KEY).apply();
            return;
        }

        Set<String> types = new HashSet<>();
        for (AppApeStats.Type type : enabledTypes) {
            // Stored as toUpperString so the contains check in getEnabledTypes can match them.
            types.add(type.toUpperString());
        }
        prefs.edit().putStringSet(ENABLED_TYPES_KEY, types).apply();
    }

    /**
     * 有効化日時が保存されているかを確認する.
     *
     * @return 有効化日時が保存されているかを返す.
     */
    public final boolean hasActivatedAt() {
        return prefs.contains(ACTIVATED_AT_KEY);
    }

    /**
     * デバッグモードが保存されているかを確認する.
     *
     * @return デバッグモードが保存されているかを返す.
     */
    private boolean hasDebugMode() {
        return prefs.contains(IS_DEBUG_MODE_KEY);
    }

    /**
     * アクセストークンが保存されているかを確認する.
     *
     * @return アクセストークンが保存されているかを返す.
     */
    private boolean hasAccessToken() {
        return prefs.contains(ACCESS_TOKEN_KEY);
    }

    /**
     * 有効化されたタイプの一覧が保存されているかを確認する.
     *
     * @return 有効化されたタイプの一覧が保存されているかを返す.
     */
    private boolean hasEnabledTypes() {
        return prefs.contains(ENABLED_TYPES_KEY);
    }

    /**
     * 保存された設定をクリアする.
     */
    private void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * SQLiteから移行処理を行う.
     *
     * @param context アプリケーションコンテキスト.
     */
    private synchronized void loadFromDatabases(final Context context) {
        // The two legacy files are handled separately: either may be missing, and one being absent
        // does not stop the other from migrating.
        SQLiteDatabase database = DatabaseUtils.openDatabase(context, "pe.rendarex.stats.setting.db");
        if (database != null) {
            loadSettingFrom(database);

            database.close();
            // Deleted only after its values were copied and the database was closed.
            DatabaseUtils.deleteDatabase(context, "pe.rendarex.stats.setting.db");
        }

        // This second file holds two tables, sdk_info and enabled_type, and both are read before
        // the file is closed and deleted.
        database = DatabaseUtils.openDatabase(context, "pe.rendarex.stats.sdk_info.db");
        if (database != null) {
            loadActivatedAtFrom(database);
            loadEnabledTypesFrom(database);

            database.close();
            DatabaseUtils.deleteDatabase(context, "pe.rendarex.stats.sdk_info.db");
        }
    }

    /**
     * SQLiteからデバッグモードとアクセストークン情報を取得する.
     *
     * @param database 対象のSQLiteDatabaseオブジェクト.
     */
    private void loadSettingFrom(final SQLiteDatabase database) {
        Cursor cursor = database.query("setting", new String[]{
                "is_debug_mode", "access_token" }, null, null, null, null, null);
        // Only the first row is used.
        if (cursor.getCount() > 0 && cursor.moveToNext()) {
            SharedPreferences.Editor editor = prefs.edit();

            // Debug mode is true only when the column holds 1.
            editor.putBoolean(IS_DEBUG_MODE_KEY, cursor.getInt(0) == 1);

            String accessToken = cursor.getString(1);
            // A null token writes no key, so hasAccessToken stays false instead of a null being
            // stored.
            if (accessToken != null) {
                editor.putString(ACCESS_TOKEN_KEY, accessToken);
            }

            editor.apply();
        }
        cursor.close();
    }

    /**
     * SQLiteから有効化日時を取得する.
     *
     * @param database 対象のSQLiteDatabaseオブジェクト.
     */
    private void loadActivatedAtFrom(final SQLiteDatabase database) {
        Cursor cursor = database.query("sdk_info", new String[]{"activated_at" },
                null, null, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToNext()) {
            // A null column writes nothing, leaving hasActivatedAt false.
            if (!cursor.isNull(0)) {
                long date = cursor.getLong(0);
                prefs.edit().putLong(ACTIVATED_AT_KEY, date).apply();
            }
        }
        cursor.close();
    }

    /**
     * SQLiteから有効化するタイプ一覧を取得する.
     *
     * @param database 対象のSQLiteDatabaseオブジェクト.
     */
    private void loadEnabledTypesFrom(final SQLiteDatabase database) {
        Cursor cursor = database.query("enabled_type", new String[]{"type" },
                null, null, null, null, null);
        Set<String> types = new HashSet<>();
        while (cursor.moveToNext()) {
            // Every row is read. Upper-casing puts each value in the same form setEnabledTypes
            // writes, and duplicates collapse in the set.
            types.add(cursor.getString(0).toUpperCase());
        }
        // Written even when the table has no rows, so after migration the key exists and
        // getEnabledTypes returns an empty list rather than null.
        prefs.edit().putStringSet(ENABLED_TYPES_KEY, types).apply();
        cursor.close();
    }

}
