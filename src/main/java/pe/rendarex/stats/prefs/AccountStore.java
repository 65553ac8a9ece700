/*
 * Keeps the device ID, password and temporary-account flag in a private SharedPreferences file.
 * The constructor opens that file and then, if the legacy account SQLite database can be opened,
 * copies its first row into the same keys and deletes the database. Afterwards the getters read
 * straight from prefs, with null or false as defaults. The has-methods tell a stored value from a
 * missing one, and the setters and clear write through apply.
 */
package pe.rendarex.stats.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pe.rendarex.stats.util.DatabaseUtils;

/**
 * 端末IDなどのアカウント情報の保存/取得をするクラス.
 */
public final class AccountStore {

    /** ストレージのキー名. */
    private static final String PREFS_NAME = "pe.rendarex.stats.account_prefs";

    private static final String DEVICE_ID_KEY = "device_id";
    private static final String PASSWORD_KEY = "password";
    private static final String IS_TEMPORARY_KEY = "is_temporary";

    public SharedPreferences prefs;

    /**
     * コンストラクタ.
     *
     * @param context アプリケーションコンテキスト.
     */
    public AccountStore(final Context context) {
        // prefs must be assigned before the migration below runs, because the migration writes
        // into it.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // 既存ユーザ向けの移行処理
        loadFromDatabase(context);
    }

    /**
     * 端末IDを取得する.
     *
     * @return 保存された端末IDを返す.
     */
    public String getDeviceId() {
        return prefs.getString(DEVICE_ID_KEY, null);
    }

    /**
     * パスワードを取得する.
     *
     * @return 保存されたパスワードを返す.
     */
    public String getPassword() {
        return prefs.getString(PASSWORD_KEY, null);
    }

    /**
     * アカウントが仮アカウント状態かを取得する.
     *
     * @return 仮アカウント状態かを返す.
     */
    public boolean isTemporary() {
        // Returns false both when the flag was saved as false and when it was never saved;
        // hasTemporary is what separates the two.
        return prefs.getBoolean(IS_TEMPORARY_KEY, false);
    }

    /**
     * 端末IDを保存する.
     *
     * @param deviceId 保存する端末IDを指定する.
     */
    public void setDeviceId(final String deviceId) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getDeviceId call right after sees the new ID.
        prefs.edit()
                .putString(DEVICE_ID_KEY, deviceId)
                .apply();
    }

    /**
     * パスワードを保存する.
     *
     * @param password 保存するパスワードを指定する.
     */
    public void setPassword(final String password) {
        prefs.edit()
                .putString(PASSWORD_KEY, password)
                .apply();
    }

    /**
     * 仮アカウント状態を保存する.
     *
     * @param isTemporary 保存する仮アカウント状態を指定する.
     */
    public void setTemporary(final boolean isTemporary) {
        prefs.edit()
                .putBoolean(IS_TEMPORARY_KEY, isTemporary)
                .apply();
    }

    /**
     * 端末IDが保存されているかを確認する.
     *
     * @return 端末IDが保存されているかを返す.
     */
    public boolean hasDeviceId() {
        return prefs.contains(DEVICE_ID_KEY);
    }

    /**
     * パスワードが保存されているかを確認する.
     *
     * @return パスワードが保存されているかを返す.
     */
    private boolean hasPassword() {
        return prefs.contains(PASSWORD_KEY);
    }

    /**
     * 仮アカウント状態が保存されているかを確認する.
     *
     * @return 仮アカウント状態が保存されているかを返す.
     */
    private boolean hasTemporary() {
        return prefs.contains(IS_TEMPORARY_KEY);
    }

    /**
     * 保存されたアカウント情報をクリアする.
     */
    public final void clear() {
        // Removes every key in this file together, so afterwards hasDeviceId is false and the
        // getters fall back to null or false.
        prefs.edit().clear().apply();
    }

    /**
     * SQLiteから移行処理を行う.
     *
     * @param context アプリケーションコンテキスト.
     */
    private synchronized void loadFromDatabase(final Context context) {
        SQLiteDatabase database = DatabaseUtils.openDatabase(context, "pe.rendarex.stats.account.db");
        // No legacy database means there is nothing to migrate, and the existing prefs are left
        // untouched.
        if (database == null) {
            return;
        }

        Cursor cursor = database.query("account", new String[]{
                "device_id", "password", "is_temporary" }, null, null, null, null, null);
        // Only the first row is copied. is_temporary becomes true only for the int 1; 0 or any
        // other number stores false.
        if (cursor.getCount() > 0 && cursor.moveToNext()) {
            prefs.edit()
                    .putString(DEVICE_ID_KEY, cursor.getString(0))
                    .putString(PASSWORD_KEY, cursor.getString(1))
                    .putBoolean(IS_TEMPORARY_KEY, cursor.getInt(2) == 1)
                    .apply();
        }
        cursor.close();

        // The database is closed and deleted only after its row has been handed to prefs, and the
        // cursor is closed before the database.
        database.close();
        DatabaseUtils.deleteDatabase(context, "pe.rendarex.stats.account.db");
    }

    /**
     * SQLiteから移行処理を行う.
     *
     * @param database 対象のSQLiteDatabaseオブジェクト.
     */
    private void loadFromDatabase(final SQLiteDatabase database) {
        // Does the same copy as the Context overload, but on a database the caller has opened, so
        // closing and deleting it stay with the caller.
        Cursor cursor = database.query("account", new String[]{
                "device_id", "password", "is_temporary" }, null, null, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToNext()) {
            prefs.edit()
                    .putString(DEVICE_ID_KEY, cursor.getString(0))
                    .putString(PASSWORD_KEY, cursor.getString(1))
                    .putBoolean(IS_TEMPORARY_KEY, cursor.getInt(2) == 1)
                    .apply();
        }
        cursor.close();
    }

}
