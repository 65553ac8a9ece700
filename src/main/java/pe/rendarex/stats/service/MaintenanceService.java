package pe.rendarex.stats.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import pe.rendarex.stats.AppApeStats;
import pe.rendarex.stats.prefs.TaskExecutionStore;
import pe.rendarex.stats.storage.StatsDbHelper;

/**
 * Oreo より前に使うメンテナンス処理. インストールとアンインストールを記録し、
 * 値が無ければメンテナンスの実行日時を記録する.
 */
public class MaintenanceService extends Service {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_PACKAGE_NAME = "package_name";
    private static final String EXTRA_TIMESTAMP = "timestamp";

    private static final String TASK_KEY = "maintenance";

    public static Bundle installedBundle(final String packageName) {
        return bundle(AppApeStats.Type.INSTALL_APPLICATIONS, packageName);
    }

    public static Bundle uninstalledBundle(final String packageName) {
        return bundle(AppApeStats.Type.UNINSTALL_APPLICATIONS, packageName);
    }

    private static Bundle bundle(final AppApeStats.Type type, final String packageName) {
        Bundle extras = new Bundle();
        // Stores the enum name, not the lower-case toString, because onStartCommand turns it back
        // with Type.valueOf.
        extras.putString(EXTRA_TYPE, type.toUpperString());
        extras.putString(EXTRA_PACKAGE_NAME, packageName);
        // The time is taken when the bundle is built, not when the service runs.
        extras.putLong(EXTRA_TIMESTAMP, System.currentTimeMillis());
        return extras;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Extras are null either when there is no intent or when the intent carries none. A start
        // through ServiceScheduler with null extras therefore records a maintenance run.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            // The type string must be an exact enum name, or valueOf throws.
            StatsDbHelper.getInstance(this).insert(AppApeStats.Type.valueOf(extras.getString(EXTRA_TYPE)),
                    extras.getString(EXTRA_PACKAGE_NAME), extras.getLong(EXTRA_TIMESTAMP));
        } else {
            TaskExecutionStore.create(this)
                    .putExecutedAt(TASK_KEY, System.currentTimeMillis())
                    .applyChanges();
        }
        // Stops only if no later start arrived, so commands queued after this one still run.
        stopSelf(startId);
        // The service is not restarted after being killed, and lost commands are not redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
