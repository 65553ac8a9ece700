package pe.rendarex.stats.data;

import android.content.Context;

import pe.rendarex.stats.entity.ActivationRecord;
import pe.rendarex.stats.prefs.SettingStore;

/**
 * {@link SettingStore} に保存された有効化日時を読む.
 */
public final class AppSettingsStore {

    private static final AppSettingsStore INSTANCE = new AppSettingsStore();

    private AppSettingsStore() {
    }

    public static AppSettingsStore getInstance() {
        return INSTANCE;
    }

    /**
     * Always returns a record, never null. An unactivated app shows as isActivated() false.
     */
    public ActivationRecord loadSettings(final Context context) {
        return new ActivationRecord(new SettingStore(context).getActivatedAt());
    }
}
