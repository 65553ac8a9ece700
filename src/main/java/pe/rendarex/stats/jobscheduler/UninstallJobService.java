package pe.rendarex.stats.jobscheduler;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import pe.rendarex.stats.AppApeStats;
import pe.rendarex.stats.storage.StatsDbHelper;

/**
 * Oreo 以降でアンインストールを記録するジョブ.
 */
public class UninstallJobService extends JobService {

    private static final String EXTRA_PACKAGE_NAME = "package_name";
    private static final String EXTRA_TIMESTAMP = "timestamp";

    /**
     * ジョブIDはパッケージ名から作るので、続けてアンインストールされたアプリも別々に記録される.
     */
    public static void schedule(final Context context, final String packageName, final long timestamp) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_PACKAGE_NAME, packageName);
        extras.putLong(EXTRA_TIMESTAMP, timestamp);

        // Scheduling the same ID again replaces a job that has not run yet. So one package
        // scheduled twice before running is recorded once. A deadline of 0 runs the job without
        // waiting for any condition.
        JobInfo job = new JobInfo.Builder(packageName.hashCode(),
                new ComponentName(context, UninstallJobService.class))
                .setExtras(extras)
                .setOverrideDeadline(0)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        PersistableBundle extras = params.getExtras();
        StatsDbHelper.getInstance(this).insert(AppApeStats.Type.UNINSTALL_APPLICATIONS,
                extras.getString(EXTRA_PACKAGE_NAME), extras.getLong(EXTRA_TIMESTAMP));
        // False because the insert has already finished here, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        // False means a stopped job is not rescheduled.
        return false;
    }
}
