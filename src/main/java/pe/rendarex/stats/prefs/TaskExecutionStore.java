package pe.rendarex.stats.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ジョブ(タスク)の実行日時の保存/取得をするクラス.
 */
public final class TaskExecutionStore {

    /** ストレージのキー名. */
    private static final String PREFS_NAME = "pe.rendarex.stats.task_executed_at_prefs";

    public SharedPreferences prefs;
    /**
     * A single editor is shared. Puts and clears accumulate and are only written when applyChanges
     * is called.
     */
    public SharedPreferences.Editor editor;

    /**
     * コンストラクタ.
     *
     * @param context アプリケーションコンテキスト.
     */
    private TaskExecutionStore(final Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * ジョブ(タスク)の実行日時を取得する.
     *
     * @param key ジョブ(タスク)のID.
     * @return 実行日時.
     */
    private long getExecutedAt(final String key) {
        // Returns 0 when the task has no recorded execution.
        return prefs.getLong(key, 0);
    }

    /**
     * ジョブ(タスク)の実行日時を保存する.
     *
     * @param key ジョブ(タスク)のID.
     * @param executedAt 実行日時.
     * @return この {@link TaskExecutionStore} インスタンス.
     */
    public TaskExecutionStore putExecutedAt(final String key, final long executedAt) {
        editor.putLong(key, executedAt);
        return this;
    }

    /**
     * 保存された全てのジョブ(タスク)の実行日時を削除する.
     *
     * @return この {@link TaskExecutionStore} インスタンス.
     */
    private TaskExecutionStore clearAll() {
        // Android applies an editor's clear before its puts in the same commit, whatever order
        // they were called in.
        editor.clear();
        return this;
    }

    /**
     * 変更した値を保存する.
     */
    public final void applyChanges() {
        // Writes asynchronously everything queued through putExecutedAt and clearAll.
        editor.apply();
    }

    /**
     * {@link TaskExecutionStore} インスタンスを生成する.
     *
     * @param context アプリケーションコンテキスト.
     * @return {@link TaskExecutionStore} インスタンス.
     */
    public static TaskExecutionStore create(final Context context) {
        return new TaskExecutionStore(context);
    }

}
