package com.syvinor.applocker;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.syvinor.applocker.bean.AppAdapter;
import com.syvinor.applocker.bean.AppInfo;
import com.syvinor.applocker.billing.BillingListener;
import com.syvinor.applocker.billing.SubscriptionDialog;
import com.syvinor.applocker.database.DatabaseHelper;
import com.syvinor.applocker.touchpoints.CreateTouchPointsActivity;
import com.syvinor.applocker.utils.GenericUtils;
import com.syvinor.applocker.utils.ItemClickListener;
import com.syvinor.applocker.utils.PreferencesUtils;
import com.syvinor.applocker.utils.Utils;

import java.util.ArrayList;

/**
 * Home screen with the drawer, the lists of launcher apps and the purchase that removes ads.
 */
public class MainActivity extends AppCompatActivity implements ItemClickListener, BillingListener {
    public AppAdapter systemListAdapter, socialListAdapter;
    public DrawerLayout drawerLayout;
    private HomeFragment homeFragment;
    private DatabaseHelper databaseHelper;
    private boolean lockRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        databaseHelper = new DatabaseHelper(this);
        // This must run before the fragments are built, because it creates both adapters.
        loadApps();
        // The first tab gets the non-system apps and the second gets the system apps.
        homeFragment = new HomeFragment(new AppListFragment(socialListAdapter), new AppListFragment(systemListAdapter));
        showFragment(homeFragment);

        findViewById(R.id.nav_home).setOnClickListener(v -> showFragment(homeFragment));
        findViewById(R.id.nav_settings).setOnClickListener(v -> {
            // Settings is put on the back stack; showFragment pops it again.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingFragment()).addToBackStack(null).commit();
            drawerLayout.closeDrawer(Gravity.END);
        });
        findViewById(R.id.nav_vault).setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.END);
            startActivity(new Intent(this, VaultActivity.class));
        });
        findViewById(R.id.nav_touch_points).setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.END);
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            // The result arrives in onActivityResult, which opens the touch points screen even
            // when the pick is cancelled.
            startActivityForResult(Intent.createChooser(pick, "Choose a background"), Utils.PICK_BG_IMAGE_REQUEST);
        });
        findViewById(R.id.nav_remove_ads).setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.END);
            showSubscriptionDialog();
        });

        AppLockedClass.getInstance().setBillingListener(this);
        // The dialog opens on start only when ads are on and GenericUtils allows it.
        if (AppLockedClass.initAds && GenericUtils.showSubscriptionDialog(this)) {
            showSubscriptionDialog();
        }
        if (!Utils.isWriteStoragePermissionGranted(this)) {
            Utils.permissionDialog(this);
        }
        Utils.scheduleJob(this);
    }

    /** Adds the installed launcher apps that are new to the database and splits them into system and other apps. */
    private void loadApps() {
        PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo app : pm.queryIntentActivities(main, 0)) {
            String packageName = app.activityInfo.packageName;
            // This app is never listed. Apps already stored are not added again, so their saved
            // lock state is kept.
            if (!packageName.equals(getPackageName()) && !databaseHelper.isExist(packageName)) {
                AppInfo info = new AppInfo();
                info.packagename = packageName;
                info.appname = app.loadLabel(pm).toString();
                databaseHelper.addApps(info);
            }
        }
        ArrayList<AppInfo> systemApps = new ArrayList<>();
        ArrayList<AppInfo> otherApps = new ArrayList<>();
        for (AppInfo app : databaseHelper.getAllApps()) {
            boolean system = false;
            try {
                system = (pm.getApplicationInfo(app.packagename, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            } catch (PackageManager.NameNotFoundException uninstalled) {
                // Uninstalled apps stay in the database but are left out of both lists.
                continue;
            }
            (system ? systemApps : otherApps).add(app);
        }
        systemListAdapter = new AppAdapter(this, systemApps, this);
        socialListAdapter = new AppAdapter(this, otherApps, this);
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().popBackStack(); // Settings leaves the back stack when Home replaces it
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        drawerLayout.closeDrawer(Gravity.END);
    }

    private void showSubscriptionDialog() {
        SubscriptionDialog.newInstance(AppLockedClass.getInstance().productPrice,
                () -> AppLockedClass.getInstance().initPurchase(this))
                .show(getSupportFragmentManager(), "SubscriptionDialog");
    }

    /** Opens the settings screen of the first missing permission, with DemoActivity on top as the guide. */
    @Override
    public void activeAppLock() {
        // Kept across the trip to system settings, so that onResume can finish the request once
        // both permissions are granted.
        lockRequested = true;
        systemListAdapter.notifyDataSetChanged(); // the switch shows the app's real state: not locked yet
        socialListAdapter.notifyDataSetChanged();
        // Only one settings screen opens per call, and usage access comes first. A missing overlay
        // permission needs another call.
        if (!Utils.hasUsageStatsPermission(this)) {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            // Started after the settings screen so that DemoActivity lies on top of it.
            startActivity(new Intent(this, DemoActivity.class));
        } else if (!Utils.hasDrawOverlaysPermission(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            startActivity(new Intent(this, DemoActivity.class));
        } else {
            enableLockWhenGranted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableLockWhenGranted();
    }

    private void enableLockWhenGranted() {
        if (lockRequested && Utils.hasUsageStatsPermission(this) && Utils.hasDrawOverlaysPermission(this)) {
            // Reset first, so active_lock is written only once per request.
            lockRequested = false;
            PreferencesUtils.putBoolean(this, "active_lock", true);
        }
    }

    @Override
    public void onClickItem(int position, AppInfo appInfo) {
        // Stores the app as the adapter hands it over; the position is not used.
        databaseHelper.updateApp(appInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Utils.PICK_BG_IMAGE_REQUEST) {
            Intent intent = new Intent(this, CreateTouchPointsActivity.class);
            // A cancelled or empty pick still opens the editor, with the default image.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                intent.putExtra("imageuri", data.getData().toString());
            } else {
                intent.putExtra("defaultimg", true);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onBillingSuccess(boolean isFirst) {
        Toast.makeText(this, "Ads removed. Thank you!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingFailed(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }
}
