/*
 * Stores the user's sex as an int code, plus the birth year, in a private prefs file. The
 * constructor opens the file and, if the legacy user SQLite database can be opened, copies the two
 * columns of its first row into the same keys, then closes and deletes that database. getSex turns
 * the stored code back into an AppApeStats.UserSex and returns null when nothing is stored.
 */
package pe.rendarex.stats.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pe.rendarex.stats.AppApeStats;
import pe.rendarex.stats.util.DatabaseUtils;

/**
 * ユーザ情報の保存/取得をするクラス.
 */
public final class UserStore {

    /** ストレージのキー名. */
    private static final String PREFS_NAME = "pe.rendarex.stats.user_prefs";

    private static final String SEX_KEY = "sex";
    private static final String BIRTH_YEAR_KEY = "birth_year";

    public SharedPreferences prefs;

    /**
     * コンストラクタ.
     *
     * @param context アプリケーションコンテキスト.
     */
    public UserStore(final Context context) {
        // prefs is set first because the migration writes into it.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // 既存ユーザ向けの移行処理
        loadFromDatabase(context);
    }

    /**
     * ユーザの性別を取得する.
     *
     * @return 設定された性別を返す. 保存されていなければ {@code null}.
     */
    private AppApeStats.UserSex getSex() {
        if (prefs.contains(SEX_KEY)) {
            // The int is the code that setSex stored via getCode. The contains check keeps a
            // missing value at null rather than converting the default 0.
            return AppApeStats.UserSex.valueOf(prefs.getInt(SEX_KEY, 0));
        }
        return null;
    }

    /**
     * ユーザの生まれ年を取得する.
     *
     * @return 設定された生まれ年を返す.
     */
    private int getBirthYear() {
        // 0 means no birth year was stored; hasBirthYear tells that apart from a stored 0.
        return prefs.getInt(BIRTH_YEAR_KEY, 0);
    }

    /**
     * ユーザの性別を保存する.
     *
     * @param sex 保存する性別を指定する.
     */
    private void setSex(final AppApeStats.UserSex sex) {
        // sex must not be null, since its code is read before anything is written.
        prefs.edit()
                .putInt(SEX_KEY, sex.getCode())
                .apply();
    }

    /**
     * ユーザの生まれ年を保存する.
     *
     * @param birthYear 保存する生まれ年を指定する.
     */
    private void setBirthYear(final int birthYear) {
        prefs.edit()
                .putInt(BIRTH_YEAR_KEY, birthYear)
                .apply();
    }

    /**
     * ユーザの性別が保存されているかを確認する.
     *
     * @return ユーザの性別が保存されているかを返す.
     */
    private boolean hasSex() {
        return prefs.contains(SEX_KEY);
    }

    /**
     * ユーザの生まれ年が保存されているかを確認する.
     *
     * @return ユーザの生まれ年が保存されているかを返す.
     */
    private boolean hasBirthYear() {
        return prefs.contains(BIRTH_YEAR_KEY);
    }

    /**
     * 保存されたユーザ情報をクリアする.
     */
    private void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * SQLiteから移行処理を行う.
     *
     * @param context アプリケーションコンテキスト.
     */
    private synchronized void loadFromDatabase(final Context context) {
        SQLiteDatabase database = DatabaseUtils.openDatabase(context, "pe.rendarex.stats.user.db");
        if (database == null) {
            return;
        }

        Cursor cursor = database.query("user", new String[]{
                "sex", "birth_year" }, null, null, null, null, null);
        // Only the first row is copied, with both columns taken as raw ints, the same form that
        // setSex and setBirthYear write.
        if (cursor.getCount() > 0 && cursor.moveToNext()) {
            prefs.edit()
                    .putInt(SEX_KEY, cursor.getInt(0))
                    .putInt(BIRTH_YEAR_KEY, cursor.getInt(1))
                    .apply();
        }
        cursor.close();

        // The database is closed and deleted only after the cursor is done and its values are in
        // prefs.
        database.close();
        DatabaseUtils.deleteDatabase(context, "pe.rendarex.stats.user.db");
    }

    /**
     * SQLiteから移行処理を行う.
     *
     * @param database 対象のSQLiteDatabaseオブジェクト.
     */
    private void loadFromDatabase(final SQLiteDatabase database) {
        // Does the same copy on a database the caller opened, so closing and deleting it is left
        // to the caller.
        Cursor cursor = database.query("user", new String[]{
                "sex", "birth_year" }, null, null, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToNext()) {
            prefs.edit()
                    .putInt(SEX_KEY, cursor.getInt(0))
                    .putInt(BIRTH_YEAR_KEY, cursor.getInt(1))
                    .apply();
        }
        cursor.close();
    }

}
