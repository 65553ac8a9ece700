package pe.rendarex.stats.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * SDKのサービスを起動するクラス.
 */
public final class ServiceScheduler {

    private final Context context;

    public ServiceScheduler(final Context context) {
        this.context = context;
    }

    /**
     * @param extras サービスに渡す値. {@code null} なら渡さない.
     */
    public void startService(final Class<? extends Service> service, final Bundle extras) {
        Intent intent = new Intent(context, service);
        // With null extras the intent has none. MaintenanceService reads that as a maintenance
        // run.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // An explicit intent: the class names the service, so no intent filter is involved.
        context.startService(intent);
    }
}
