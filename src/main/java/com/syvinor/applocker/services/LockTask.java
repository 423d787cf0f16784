/*
 * Runs as a timer task that polls the foreground app and, when locking is enabled and that app is
 * marked locked in the database, posts a message to a Handler that starts the lock screen chosen
 * by the "lock_lock_type" preference. run() executes on the timer's thread, while the Handler
 * field is bound to the Looper of the thread that constructs the task, so the activity is started
 * from that thread. Apps in the stored last-opened list are marked locked again in the database
 * once some other app, not this one, comes to the foreground, but only when
 * "lock_when_device_lock" is false. Helper methods also read foreground activity names through
 * UsageStatsManager or ActivityManager and log launcher activities.
 */
package com.syvinor.applocker.services;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.syvinor.applocker.AppLockedClass;
import com.syvinor.applocker.PasswordLockActivity;
import com.syvinor.applocker.PatternLockActivity;
import com.syvinor.applocker.bean.AppInfo;
import com.syvinor.applocker.bean.SendInfo;
import com.syvinor.applocker.database.DatabaseHelper;
import com.syvinor.applocker.packagedetector.AppChecker;
import com.syvinor.applocker.touchpoints.TouchPointLockActivity;
import com.syvinor.applocker.utils.PreferencesUtils;
import com.syvinor.applocker.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TimerTask;
import java.util.TreeMap;

public class LockTask extends TimerTask {
    public static final String TAG = "LockTask";
    private Context mContext;
    /**
     * Overwritten on each run with the foreground app's database record, which is null when the
     * package is not stored.
     */
    AppInfo appInfo;
    AppLockedClass appClass;
    private DatabaseHelper databaseHelper;

    public LockTask(Context context) {
        mContext = context;
        // One helper is created per task and reused by every run.
        databaseHelper = new DatabaseHelper(mContext);
    }


    @Override
    public void run() {
        AppChecker appChecker = new AppChecker();
        final String foregroundApp = appChecker.getForegroundApp(mContext);
        // "active_lock" defaults to false, so nothing happens until it is set, and an empty
        // foreground package skips the whole pass.
        if (PreferencesUtils.getBoolean(mContext, "active_lock", false) && !(TextUtils.isEmpty(foregroundApp))) {
            ArrayList<String> previous_open = PreferencesUtils.getLastOpenedApp(mContext);
            // "lock_when_device_lock" defaults to true, so relocking here needs it explicitly
            // false; e.g. list [A, B] with foreground C marks both A and B locked with the dialog
            // shown.
            if (previous_open.size() > 0 && (!previous_open.contains(foregroundApp)) && !foregroundApp.equals(mContext.getPackageName()) && !PreferencesUtils.getBoolean(mContext, "lock_when_device_lock", true)) {
                for (int i = 0; i < previous_open.size(); i++) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.packagename = previous_open.get(i);
                    appInfo.islock = true;
                    appInfo.show_lock_dialog = true;
                    databaseHelper.updateApp(appInfo);
                }

            }

            // Looks up the current foreground package, not the previously opened ones updated
            // above.
            appInfo = databaseHelper.getApps(foregroundApp);
            if (appInfo != null) {
                // Both flags must be set; a locked app whose show_lock_dialog is false gets no
                // lock screen.
                if ((appInfo.islock && appInfo.show_lock_dialog)) {

                    SendInfo sendInfo=new SendInfo();
                    sendInfo.appname = appInfo.appname;
                    sendInfo.packagename = appInfo.packagename;
                    sendInfo.islock = appInfo.islock;
                    sendInfo.show_lock_dialog = appInfo.show_lock_dialog;

                    // The icon travels through a static field rather than the bundle, so the lock
                    // screen reads whatever was stored last.
                    Utils.appIcon = appInfo.appicon;
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("app", sendInfo);
                    msg.setData(bundle);
                    // Hands off to the Handler so the activity start runs on the Handler's thread
                    // instead of the timer thread.
                    handler.sendMessage(msg);

                }
            }
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread running the field initializer, so
     * LockTask must be built on a thread that has a Looper or construction throws.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            Intent intent=null;
            // An empty or unknown lock type falls through to the password screen.
            if (PreferencesUtils.getString(mContext, "lock_lock_type", "").equals("password")) {
                intent = new Intent(mContext, PasswordLockActivity.class);
            } else if (PreferencesUtils.getString(mContext, "lock_lock_type", "").equals("pattern")) {
                intent = new Intent(mContext, PatternLockActivity.class);
            } else if(PreferencesUtils.getString(mContext, "lock_lock_type", "").equals("touchpoints")){
                intent = new Intent(mContext, TouchPointLockActivity.class);
            } else {
                intent = new Intent(mContext, PasswordLockActivity.class);
            }
            // The extra "app" holds the whole Bundle, so a receiver must read that Bundle and then
            // its own "app" SendInfo entry.
            intent.putExtra("app", bundle);
            // NEW_TASK is required when startActivity is called from a Context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    };

    /**
     * Uses the same type-to-screen mapping as the Handler but returns simple class names as
     * strings.
     */
    private String getCurrentLockActivity() {
        if (PreferencesUtils.getString(mContext, "lock_lock_type", "").equals("password")) {
            return  "PasswordLockActivity";
        } else if (PreferencesUtils.getString(mContext, "lock_lock_type", "").equals("pattern")) {
            return  "PatternLockActivity";
        } else if(PreferencesUtils.getString(mContext, "lock_lock_type", "").equals("touchpoints")){
            return  "TouchPointLockActivity";
        } else {
            return  "PasswordLockActivity";
        }
    }

    /**
     * True only when a non-empty active activity name equals the name for the current lock type.
     */
    private boolean isCurrentLockActivityShow() {

        appClass = AppLockedClass.getInstance();
        String data = appClass.getActiveActivityName();

        if (TextUtils.isEmpty(data)) {
            return false;
        } else {
            return getCurrentLockActivity().equals(data);
        }
    }


    private void checkUnInstallingApp(Context context, String packageName) {

        // Acts only for package names starting with the package installer prefix; any other
        // package is ignored.
        if (packageName.startsWith("com.android.packageinstaller")) {

            // on Lollipop or later use UsageStats, otherwise ActivityManager
            String activityName = null;
            if (Utils.postLollipop()) {
                activityName = getUsageStatsForegroundActivityName(context);
            } else {
                activityName = getForegroundActivityName(context);
            }

            // A match is only logged; nothing else is done with it.
            if (!TextUtils.isEmpty(activityName) && activityName.equals(Utils.UNINSTALL_ACTIVITY)) {
                Log.e("UNINSTALL_ACTIVITY: ", activityName);
            }

        }

    }


    private String getUsageStatsForegroundActivityName(Context context) {

        String currentApp = null;

        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // Queries a window covering the last 60,000 ms.
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 60, time);

        if (stats != null) {

            // Keyed by last-used time so lastKey() is the most recent entry; entries with equal
            // times overwrite, leaving the later one in the list.
            SortedMap<Long, UsageStats> statsSortedMap = new TreeMap<Long, UsageStats>();

            for (UsageStats statsSorted : stats) {
                statsSortedMap.put(statsSorted.getLastTimeUsed(), statsSorted);
            }
            if (statsSortedMap != null && !statsSortedMap.isEmpty()) {
                // Returns the package name of that most recent entry, or null when there were no
                // stats.
                currentApp = statsSortedMap.get(statsSortedMap.lastKey()).getPackageName();
            }
        }

        return currentApp;

    }


    private String getForegroundActivityName(Context context) {
        // Requests a single running task and takes the first; an empty result makes get(0) throw.
        ActivityManager.RunningTaskInfo mForegroundTaskInfo = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(
                1).get(0);
        return mForegroundTaskInfo.topActivity.getClassName();
    }

    public void getLauncherActivity(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);

        // Sorted by the label the package manager shows, so logs come out in alphabetical display
        // order.
        Collections.sort(launchables,
                new ResolveInfo.DisplayNameComparator(pm));

        for (ResolveInfo app : launchables) {
            Log.e("AppDetail",
                    "package and activity name = " + app.activityInfo.packageName + "    " + app.activityInfo.name
            );

        }

    }
}
