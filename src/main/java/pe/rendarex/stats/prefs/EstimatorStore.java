/*
 * Saves a list of app package names, together with the time they were captured, in its own private
 * prefs file, writing both values through one editor. The private readers return an empty list and
 * 0 when nothing was saved.
 */
package pe.rendarex.stats.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * アプリ利用予測情報の保存/取得をするクラス.
 */
public final class EstimatorStore {

    /** ストレージのキー名. */
    private static final String PREFS_NAME = "pe.rendarex.stats.estimator_prefs";

    private static final String PACKAGE_NAMES_KEY = "package_name_records";
    private static final String TIMESTAMP_KEY = "timestamp";

    public SharedPreferences prefs;

    /**
     * コンストラクタ.
     *
     * @param context アプリケーションコンテキスト.
     */
    public EstimatorStore(final Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * アプリ利用予測情報を保存する.
     *
     * @param packageNames アプリのパッケージ名のリスト.
     * @param timestamp 取得時刻のタイムスタンプ.
     */
    public final void saveRecords(final ArrayList<String> packageNames, final long timestamp) {
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a string set, so duplicates and order are lost: ["a", "b", "a"] is read back
        // as two names in no set order. A null list throws NullPointerException here.
        editor.putStringSet(PACKAGE_NAMES_KEY, new HashSet<>(packageNames));
        editor.putLong(TIMESTAMP_KEY, timestamp);
        // One apply writes both keys, so the names and the timestamp change together.
        editor.apply();
    }

    /**
     * アプリ利用予測情報から、アプリのパッケージ名のリストを取得する.
     *
     * @return アプリのパッケージ名のリスト.
     */
    private List<String> getPackageNames() {
        Set<String> packageNames = prefs.getStringSet(PACKAGE_NAMES_KEY, new HashSet<String>());
        return new ArrayList<>(packageNames);
    }

    /**
     * アプリ利用予測情報から、取得時刻のタイムスタンプを取得する.
     *
     * @return 取得時刻のタイムスタンプ.
     */
    private long getTimestamp() {
        return prefs.getLong(TIMESTAMP_KEY, 0);
    }

}
