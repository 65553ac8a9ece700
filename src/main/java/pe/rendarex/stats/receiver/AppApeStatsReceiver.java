package pe.rendarex.stats.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pe.rendarex.stats.data.AccountStore;
import pe.rendarex.stats.data.AppSettingsStore;
import pe.rendarex.stats.data.SdkInfoStore;
import pe.rendarex.stats.entity.Account;
import pe.rendarex.stats.entity.ActivationRecord;
import pe.rendarex.stats.entity.SdkInfo;
import pe.rendarex.stats.jobscheduler.UninstallJobService;
import pe.rendarex.stats.service.MaintenanceService;
import pe.rendarex.stats.util.Logger;
import pe.rendarex.stats.util.ServiceScheduler;

public class AppApeStatsReceiver extends BroadcastReceiver {
    private static final String TAG = "AppApeStatsReceiver";
    private static final String PACKAGE_PREFIX = "pe.rendarex.stats.receiver.";
    private static final String ACTION_PREFIX = PACKAGE_PREFIX + "action.";
    private static final String EXTRA_PREFIX = PACKAGE_PREFIX + "extra.";

    public AppApeStatsReceiver() {
    }

    private static final String ACTION_GET_ACCOUNT = ACTION_PREFIX + "GET_ACCOUNT";
    private static final String ACTION_GET_SDK_INFO = ACTION_PREFIX + "GET_SDK_INFO";

    private static final String ACTION_ACCOUNT_REGISTERED = ACTION_PREFIX + "ACCOUNT_REGISTERED";
    private static final String ACTION_WORKING_SDK_CHANGED = ACTION_PREFIX + "WORKING_SDK_CHANGED";
    private static final String ACTION_DEACTIVATED = ACTION_PREFIX + "DEACTIVATED";

    // Held only by apps signed like this one; requests and accounts are sent to its holders alone
    private static final String PERMISSION_RECEIVE = "pe.rendarex.stats.permission.RECEIVE";

    // MUST be included in every intents for app's package name
    private static final String EXTRA_FROM = EXTRA_PREFIX + "from";

    private static final String EXTRA_ACCOUNT = EXTRA_PREFIX + "account";

    // Array of SdkInfo
    private static final String EXTRA_SDK_LIST = EXTRA_PREFIX + "sdk_list";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ACTION_GET_ACCOUNT.equals(action)) {
            handleGetAccount(context, intent);
        } else if (ACTION_ACCOUNT_REGISTERED.equals(action)) {
            handleAccountRegistered(context, intent);
        } else if (ACTION_WORKING_SDK_CHANGED.equals(action)) {
            handleWorkingSdkChanged(context, intent);
        } else if (ACTION_DEACTIVATED.equals(action)) {
            handleDeactivated(context, intent);
        } else if (ACTION_GET_SDK_INFO.equals(action)) {
            handleGetSdkInfo(context, intent);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            handleBootCompleted(context);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            handlePackageAdded(context, intent);
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            handleMyPackageReplaced(context);
        } else if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
            handlePackageFullyRemoved(context, intent);
        }
    }

    private void handleGetAccount(Context context, Intent intent) {
        Logger.logDebug("[" + TAG + "] onHandleActionGetAccount");

        String from = intent.getStringExtra(EXTRA_FROM);

        if (context.getPackageName().equals(from)) {
            return;
        }

        Bundle result = getResultExtras(true);

        Account accountOnResult = result.getParcelable("account");

        AccountStore accountStore = AccountStore.getInstance();
        Account account = accountStore.loadAccount(context);

        if (accountOnResult == null && account != null) {
            result.putParcelable("account", account);
        }

        setResultExtras(result);
    }

    private void handleGetSdkInfo(Context context, Intent intent) {
        Logger.logDebug("[" + TAG + "] onHandleActionGetSdkInfo");

        String from = intent.getStringExtra(EXTRA_FROM);

        if (context.getPackageName().equals(from)) {
            return;
        }

        SdkInfoStore sdkInfoStore = SdkInfoStore.getInstance();
        SdkInfo sdkInfo = sdkInfoStore.loadSdkInfo(context);
        if (sdkInfo == null) {
            return;
        }

        Bundle result = getResultExtras(true);
        List<SdkInfo> sdkInfoList;
        if (result.containsKey(EXTRA_SDK_LIST)) {
            sdkInfoList = result.getParcelableArrayList(EXTRA_SDK_LIST);
        } else {
            sdkInfoList = new ArrayList<>();
        }

        sdkInfoList.add(sdkInfo);
        result.putParcelableArrayList(EXTRA_SDK_LIST, (ArrayList<SdkInfo>) sdkInfoList);
        setResultExtras(result);
    }

    private static void handleAccountRegistered(Context context, Intent intent) {
        Logger.logDebug("[" + TAG + "] onHandleActionAccountRegistered");

        String from = intent.getStringExtra(EXTRA_FROM);

        if (context.getPackageName().equals(from)) {
            return;
        }

        if (isActivated(context)) {
            Account account = intent.getParcelableExtra(EXTRA_ACCOUNT);

            AccountStore accountStore = AccountStore.getInstance();
            accountStore.saveAccount(context, account);

            if (isPreOreo()) {
                ServiceScheduler serviceScheduler = new ServiceScheduler(context);
                serviceScheduler.startService(MaintenanceService.class, null);
            }
        }
    }

    private static void handleWorkingSdkChanged(Context context, Intent intent) {
        Logger.logDebug("[" + TAG + "] onHandleActionWorkingSdkChanged");

        String from = intent.getStringExtra(EXTRA_FROM);

        if (context.getPackageName().equals(from)) {
            return;
        }

        if (isActivated(context) && isPreOreo()) {
            ServiceScheduler serviceScheduler = new ServiceScheduler(context);
            serviceScheduler.startService(MaintenanceService.class, null);
        }
    }

    private static void handleDeactivated(Context context, Intent intent) {
        Logger.logDebug("[" + TAG + "] onHandleActionDeactivated");

        String from = intent.getStringExtra(EXTRA_FROM);

        if (context.getPackageName().equals(from)) {
            return;
        }

        if (isActivated(context) && isPreOreo()) {
            ServiceScheduler serviceScheduler = new ServiceScheduler(context);
            serviceScheduler.startService(MaintenanceService.class, null);
        }
    }

    private static void handleBootCompleted(Context context) {
        Logger.logDebug("[" + TAG + "] onHandleActionBootCompleted");

        if (isActivated(context) && isPreOreo()) {
            ServiceScheduler serviceScheduler = new ServiceScheduler(context);
            serviceScheduler.startService(MaintenanceService.class, null);
        }
    }

    private static void handlePackageAdded(Context context, Intent intent) {
        Logger.logDebug("[" + TAG + "] onHandleActionPackageAdded");

        boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (isReplacing) {
            return;
        }

        if (isActivated(context) && isPreOreo()) {
            String packageName = intent.getDataString().replace("package:", "");
            Bundle extras = MaintenanceService.installedBundle(packageName);
            ServiceScheduler serviceScheduler = new ServiceScheduler(context);
            serviceScheduler.startService(MaintenanceService.class, extras);
        }
    }

    private static void handleMyPackageReplaced(Context context) {
        Logger.logDebug("[" + TAG + "] onHandleActionMyPackageReplaced");

        if (isActivated(context) && isPreOreo()) {
            ServiceScheduler serviceScheduler = new ServiceScheduler(context);
            serviceScheduler.startService(MaintenanceService.class, null);
        }
    }

    private static void handlePackageFullyRemoved(Context context, Intent intent) {
        Logger.logDebug("[" + TAG + "] onHandleActionPackageFullyRemoved");

        if (!isActivated(context)) {
            return;
        }

        String packageName = intent.getDataString().replace("package:", "");
        if (isPreOreo()) {
            Bundle extras = MaintenanceService.uninstalledBundle(packageName);
            ServiceScheduler serviceScheduler = new ServiceScheduler(context);
            serviceScheduler.startService(MaintenanceService.class, extras);
        } else {
            UninstallJobService.schedule(context, packageName, System.currentTimeMillis());
        }
    }

    private static boolean isActivated(Context context) {
        AppSettingsStore appSettingsStore = AppSettingsStore.getInstance();
        ActivationRecord activationRecord = appSettingsStore.loadSettings(context);
        return activationRecord != null && activationRecord.isActivated();
    }

    public static void requestAccount(Context context, BroadcastReceiver callback) {
        Intent intent = new Intent(ACTION_GET_ACCOUNT);
        sendOrderedRequest(context, intent, callback);
    }

    public static int getAccountReceiverCount(Context context) {
        Intent intent = new Intent(ACTION_GET_ACCOUNT);
        return countReceivers(context, intent);
    }

    public static void requestSdkInfo(Context context, BroadcastReceiver callback) {
        Intent intent = new Intent(ACTION_GET_SDK_INFO);
        sendOrderedRequest(context, intent, callback);
    }

    public static int getSdkInfoReceiverCount(Context context) {
        Intent intent = new Intent(ACTION_GET_SDK_INFO);
        return countReceivers(context, intent);
    }

    private static void sendOrderedRequest(Context context, Intent intent, BroadcastReceiver callback) {
        if (isPreOreo()) {
            intent.putExtra(EXTRA_FROM, context.getPackageName());
            context.sendOrderedBroadcast(intent, PERMISSION_RECEIVE, callback, null, 0, null, null);
        } else {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);

            for (ResolveInfo info : receivers) {
                Intent serialIntent = new Intent(intent);
                serialIntent.putExtra(EXTRA_FROM, context.getPackageName());
                serialIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name));
                context.sendOrderedBroadcast(serialIntent, PERMISSION_RECEIVE, callback, null, 0, null, null);
            }
        }
    }

    private static void sendToEachReceiver(Context context, Intent intent, BroadcastReceiver callback) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);

        for (ResolveInfo info : receivers) {
            Intent serialIntent = new Intent(intent);
            serialIntent.putExtra(EXTRA_FROM, context.getPackageName());
            serialIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName,
                    info.activityInfo.name));
            context.sendOrderedBroadcast(serialIntent, PERMISSION_RECEIVE, callback, null, 0, null, null);
        }
    }

    private static int countReceivers(Context context, Intent intent) {
        if (isPreOreo()) {
            return 1;
        } else {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);

            return receivers.size();
        }
    }

    private static void broadcastAccountRegistered(Context context, Account account) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ACCOUNT_REGISTERED);
        intent.putExtra(EXTRA_FROM, context.getPackageName());
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.sendOrderedBroadcast(intent, PERMISSION_RECEIVE);
    }

    private static void broadcastWorkingSdkChanged(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_WORKING_SDK_CHANGED);
        intent.putExtra(EXTRA_FROM, context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }

    public static void broadcastDeactivated(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_DEACTIVATED);
        intent.putExtra(EXTRA_FROM, context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static List<SdkInfo> getSdkInfoList(BroadcastReceiver callback) {
        Bundle result = callback.getResultExtras(true);
        List<SdkInfo> sdkInfoList = null;
        if (result.containsKey(EXTRA_SDK_LIST)) {
            sdkInfoList = result.getParcelableArrayList(EXTRA_SDK_LIST);
        }
        return sdkInfoList;
    }

    private static boolean isPreOreo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

}
