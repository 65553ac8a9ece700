package pe.rendarex.stats.data;

import android.content.Context;

import pe.rendarex.stats.entity.Account;

/**
 * {@link pe.rendarex.stats.prefs.AccountStore} に保存されたアカウントを読み書きする.
 */
public final class AccountStore {

    private static final AccountStore INSTANCE = new AccountStore();

    private AccountStore() {
    }

    public static AccountStore getInstance() {
        return INSTANCE;
    }

    /**
     * @return 保存されたアカウント. 端末IDが保存されていなければ {@code null}.
     */
    public Account loadAccount(final Context context) {
        pe.rendarex.stats.prefs.AccountStore store = new pe.rendarex.stats.prefs.AccountStore(context);
        // Only the device ID decides whether an account exists. Password and flag are read as
        // stored.
        if (!store.hasDeviceId()) {
            return null;
        }
        return new Account(store.getDeviceId(), store.getPassword(), store.isTemporary());
    }

    /**
     * The account must not be null. Its three fields are written one by one.
     */
    public void saveAccount(final Context context, final Account account) {
        pe.rendarex.stats.prefs.AccountStore store = new pe.rendarex.stats.prefs.AccountStore(context);
        store.setDeviceId(account.deviceId);
        store.setPassword(account.password);
        store.setTemporary(account.temporary);
    }
}
