/*
 * Stores one JSON connection record per service ID in a private prefs file, next to a _version
 * marker in the same file. The constructor first runs migrateToCurrentVersion, which turns plain
 * user-ID strings into JSON objects and then writes the marker, so later constructions skip that
 * step. getAllConnections reads every entry except the marker and parses each one back into a
 * JSONObject keyed by service ID.
 */
package pe.rendarex.stats.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * サービスとの連携情報の保存/取得をするクラス.
 */
public final class ServiceConnectionStore {

    /** ストレージのキー名. */
    private static final String PREFS_NAME = "pe.rendarex.stats.service_connection_prefs";

    /**
     * Shares the file with the service entries, so any reader of all entries has to drop this key.
     */
    private static final String VERSION_KEY = "_version";

    private static final int CURRENT_VERSION = 1;

    public SharedPreferences prefs;

    /**
     * コンストラクタ.
     *
     * @param context アプリケーションコンテキスト.
     */
    public ServiceConnectionStore(final Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        migrateToCurrentVersion();
    }

    /**
     * 保存しているすべてのサービス連携情報を取得する.
     *
     * @return すべてのサービス連携情報.
     */
    public final Map<String, JSONObject> getAllConnections() {
        Map<String, JSONObject> connections = new HashMap<>();
        Map<String, ?> allEntries = prefs.getAll();
        // Drops the marker so it is not parsed as a connection.
        allEntries.remove(VERSION_KEY);

        for (String serviceId : allEntries.keySet()) {
            try {
                // Each value is turned back into text and parsed. An entry that is not valid JSON
                // is logged and left out of the result instead of failing the whole read.
                connections.put(serviceId, new JSONObject(allEntries.get(serviceId).toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return connections;
    }

    /**
     * サービス連携情報を保存する.
     *
     * @param serviceId 保存する連携サービスIDを指定する.
     * @param connection 保存する連携情報を指定する.
     */
    private void saveConnection(final String serviceId,
                                final JSONObject connection) {
        prefs.edit().putString(serviceId, connection.toString()).apply();
    }

    /**
     * 指定したサービスIDの連携情報が保存されているかを確認する.
     *
     * @param serviceId サービスID.
     * @return 指定した連携情報が保存されていれば {@code true} を、それ以外は {@code false} を返す.
     */
    private boolean hasConnection(final String serviceId) {
        return prefs.contains(serviceId);
    }

    /**
     * 保存された全てのサービス連携情報を削除する.
     */
    private void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * 旧形式の連携情報を現在の形式に移行する.
     */
    private synchronized void migrateToCurrentVersion() {
        // 0 is the default when no marker exists, so any file without a marker is treated as the
        // old format.
        if (prefs.getInt(VERSION_KEY, 0) == CURRENT_VERSION) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ?> allEntries = prefs.getAll();
        for (String serviceId : allEntries.keySet()) {
            // Each old entry maps a service ID to a user ID. For example, key svc with value u1 is
            // rewritten as {"service_id":"svc","user_id":"u1"} under the same key.
            String userId = (String) allEntries.get(serviceId);
            JSONObject connection = new JSONObject();
            try {
                connection.put("service_id", serviceId);
                connection.put("user_id", userId);
                editor.putString(serviceId, connection.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.apply();

        // The marker is written only after the converted entries have been applied, in a separate
        // edit.
        prefs.edit().putInt(VERSION_KEY, CURRENT_VERSION).apply();
    }

    /**
     * サービスIDとユーザIDの組で保存された連携情報をJSON形式に変換する.
     */
    private void migrateEntries() {
        // Does the same string-to-JSON rewrite as the migration, but without checking or writing
        // the version marker.
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ?> allEntries = prefs.getAll();
        for (String serviceId : allEntries.keySet()) {
            String userId = (String) allEntries.get(serviceId);
            JSONObject connection = new JSONObject();
            try {
                connection.put("service_id", serviceId);
                connection.put("user_id", userId);
                editor.putString(serviceId, connection.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.apply();
    }

}
