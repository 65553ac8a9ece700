package pe.rendarex.stats.data;

import android.content.Context;

import java.util.Date;

import pe.rendarex.stats.entity.SdkInfo;
import pe.rendarex.stats.prefs.SettingStore;

/**
 * {@link SettingStore} からこのアプリのSDK情報を作る.
 */
public final class SdkInfoStore {

    private static final SdkInfoStore INSTANCE = new SdkInfoStore();

    private SdkInfoStore() {
    }

    public static SdkInfoStore getInstance() {
        return INSTANCE;
    }

    /**
     * @return このアプリのSDK情報. 有効化されていなければ {@code null}.
     */
    public SdkInfo loadSdkInfo(final Context context) {
        Date activatedAt = new SettingStore(context).getActivatedAt();
        // Unlike AppSettingsStore, this returns null rather than an empty object.
        if (activatedAt == null) {
            return null;
        }
        // The time is stored as epoch milliseconds from Date.getTime().
        return new SdkInfo(context.getPackageName(), activatedAt.getTime());
    }
}
