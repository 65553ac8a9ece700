/*
 * Keeps a single long, the last time usage data was collected, in its own private prefs file.
 * Instances come only from create, since the constructor is private.
 */
package pe.rendarex.stats.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 使用状況の最終収集日時の保存/取得をするクラス.
 */
public final class UsageEventStore {

    /** ストレージのキー名. */
    private static final String PREFS_NAME = "pe.rendarex.stats.usage_events_prefs";

    private static final String LAST_TIMESTAMP_KEY = "last_timestamp";

    public SharedPreferences prefs;

    /**
     * コンストラクタ.
     *
     * @param context アプリケーションコンテキスト.
     */
    private UsageEventStore(final Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 使用状況の最終収集日時を取得する.
     *
     * @return 使用状況の最終収集日時.
     */
    private long getLastTimestamp() {
        // Returns 0 when nothing was saved; hasLastTimestamp tells that apart from a stored 0.
        return prefs.getLong(LAST_TIMESTAMP_KEY, 0);
    }

    /**
     * 使用状況の最終収集日時を保存する.
     *
     * @param lastTimestamp 最終収集日時.
     */
    private void setLastTimestamp(final long lastTimestamp) {
        // apply makes the new value visible to reads at once and writes it to disk in the
        // background.
        prefs.edit()
                .putLong(LAST_TIMESTAMP_KEY, lastTimestamp)
                .apply();
    }

    /**
     * 使用状況の最終収集日時が保存されているかを確認する.
     *
     * @return 最終収集日時が保存されているかを返す.
     */
    private boolean hasLastTimestamp() {
        return prefs.contains(LAST_TIMESTAMP_KEY);
    }

    /**
     * {@link UsageEventStore} インスタンスを生成する.
     *
     * @param context アプリケーションコンテキスト.
     * @return {@link UsageEventStore} インスタンス.
     */
    public static UsageEventStore create(final Context context) {
        // The only way to obtain an instance.
        return new UsageEventStore(context);
    }

}
