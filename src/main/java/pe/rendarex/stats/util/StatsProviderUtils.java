package pe.rendarex.stats.util;

import android.content.Context;

public final class StatsProviderUtils {

    private StatsProviderUtils() {
    }

    /**
     * @return このアプリの StatsProvider のオーソリティ. マニフェストの宣言と同じ.
     */
    public static String getAuthority(final Context context) {
        // Package "a.b" gives "a.b.statsprovider".
        return context.getPackageName() + ".statsprovider";
    }
}
