package com.syvinor.applocker.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.AccountPicker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.syvinor.applocker.MainActivity;
import com.syvinor.applocker.R;
import com.syvinor.applocker.services.JobSchedulerService;
import com.syvinor.applocker.services.LockService;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.List;
import java.util.regex.Pattern;

public class Utils {

    public static final String UNINSTALL_ACTIVITY = "com.android.packageinstaller.UninstallerActivity";
    public static final int PICK_ACCOUNT_REQUEST = 3214;
    public static final int PICK_BG_IMAGE_REQUEST = 3255;

    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static Drawable appIcon = null;

    /**
     * Vibrator timing pattern: 0 ms delay, 100 ms on, 100 ms off, 200 ms on.
     */
    public static long[] VibratePattern = new long[]{0, 100, 100, 200};

    public static void hideAppIcon(Context mCon) {
        PackageManager p = mCon.getPackageManager();
        ComponentName componentName = new ComponentName(mCon, MainActivity.class);
        // Disabling the launcher activity removes the icon from the launcher. DONT_KILL_APP keeps
        // the running process alive.
        p.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
    }
    public static void unhideAppIcon(Context mCon) {
        PackageManager p = mCon.getPackageManager();
        ComponentName componentName = new ComponentName(mCon, MainActivity.class);
        p.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
    public static boolean postLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageStatsPermission(Context context) {

        AppOpsManager appOps = (AppOpsManager)
                context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Every mode except MODE_ALLOWED,
        // including MODE_DEFAULT, counts as not granted.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());

        if (mode == AppOpsManager.MODE_ALLOWED) {
            return true;
        }else if (mode == AppOpsManager.MODE_ERRORED) {
            return false;
        } else if (mode == AppOpsManager.MODE_IGNORED) {
            return false;
        } else {
            return false;
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasDrawOverlaysPermission(Context context) {
        // Settings.canDrawOverlays exists only from API 23, so callers must check the version
        // first.
        return Settings.canDrawOverlays(context);
    }

    public static void permissionDialog(final Context mContext){
        Dialog mDialog = new Dialog(mContext);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext) ;
        View view = layoutInflater.inflate(R.layout.permission_dialog_hide_icon, null);
        mDialog.setContentView(view);
        mDialog.show();
        Button cancel = mDialog.findViewById(R.id.btn_cancel_hideIcon_dialog) ;
        Button settings = mDialog.findViewById(R.id.btn_settings_hideIcon_dialog) ;
        TextView txtDes = mDialog.findViewById(R.id.txtDescription);
        txtDes.setText("Camera and Storage permission help us to capture unauthorised person, Please allow to use app feature.");
        cancel.setOnClickListener(view12 -> {
            mDialog.dismiss();
        });
        settings.setOnClickListener(view1 -> {
            // mContext must be an Activity for this cast. The result arrives in
            // onRequestPermissionsResult with MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE.
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                    },
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            mDialog.dismiss();
        });
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static  boolean isWriteStoragePermissionGranted(Context context) {
        // Below M, permissions are granted at install time, so both are treated as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPerm = context.checkSelfPermission(Manifest.permission.CAMERA);
            int perm = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return cameraPerm == PackageManager.PERMISSION_GRANTED && perm == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }
    @SuppressLint("NewApi")
    public static boolean isServiceRunning(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 26 this lists only this app's own services, which is enough since only
        // LockService is looked for.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LockService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    public static void sendImplicitBroadcast(Context ctxt, Intent i) {
        // API 24 and below broadcast implicitly. Later levels send one explicit copy per matching
        // receiver, because receivers declared in a manifest no longer get implicit broadcasts
        // from API 26 on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            ctxt.sendBroadcast(i);
        } else {
            PackageManager pm = ctxt.getPackageManager();
            List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

            for (ResolveInfo resolveInfo : matches) {
                // Each copy keeps the original action, data and extras and differs only in its
                // target component.
                Intent explicit = new Intent(i);
                ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                explicit.setComponent(cn);
                ctxt.sendBroadcast(explicit);
            }
        }
    }

    public static void getFirebaseData(final Context context){
        // Fetches only while no dev_email is cached. onCancelled keeps nothing, so a later call
        // tries again.
        if (TextUtils.isEmpty(PreferencesUtils.getString(context, "dev_email", "")))
            FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String dev_email = dataSnapshot.child("email").getValue().toString();
                    String dev_password = dataSnapshot.child("password").getValue().toString();
                    PreferencesUtils.putString(context, "dev_email", dev_email);
                    PreferencesUtils.putString(context, "dev_password", dev_password);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
    }
    public final static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern is applied.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    public static String getUserEmail(Activity mContext) {
        String possibleEmail="";
        Pattern emailPattern= Patterns.EMAIL_ADDRESS;
        // On M and above the chosen account comes back later in onActivityResult under
        // PICK_ACCOUNT_REQUEST, so this call always returns the empty string there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            mContext.startActivityForResult(AccountPicker.newChooseAccountIntent(
                    null,null,new String[]{"com.google"},
                    false,null,null,null,null),PICK_ACCOUNT_REQUEST);

        }else{
            try {
                Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
                // Below M, returns the first Google account name that matches the email pattern,
                // or "" if none matches or the lookup throws.
                for (Account account : accounts) {
                    Log.e("Email", account.name);
                    if (emailPattern.matcher(account.name).matches()) {
                        possibleEmail = account.name;
                        return possibleEmail;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return possibleEmail;
    }

    public static void scheduleJob(Context mCon) {
        Log.e("JobScheduler", "service start called.");
        ComponentName componentName = new ComponentName(mCon, JobSchedulerService.class);
        // A fixed job id of 0 means scheduling again replaces any pending job. The job runs no
        // sooner than 1 s and no later than 4 s after scheduling.
        JobInfo info = new JobInfo.Builder(0, componentName)
                .setMinimumLatency(1000)
                .setOverrideDeadline(4000)
                .build();
        JobScheduler jobScheduler = (JobScheduler)mCon.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(info);
    }

    public static final Uri getUriToResource(@NonNull Context context,
                                              @AnyRes int resId) {
        /** Return a Resources instance for your application's package. */
        Resources res = context.getResources();
        Uri resUri = null;
        try {
            resUri = Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://" + res.getResourcePackageName(resId)
                            + '/' + res.getResourceTypeName(resId)
                            + '/' + res.getResourceEntryName(resId) );
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return resUri;
    }

    public static boolean checkURIResource(final Context mCon, final Uri uri){
        Cursor cursor = mCon.getContentResolver().query(uri, null,
                null, null, null);
        // A null cursor or an empty result both count as not found, and the cursor is closed
        // either way.
        boolean found = cursor != null && cursor.moveToFirst();
        if (cursor != null) cursor.close();
        return found;
    }
    public static Uri getImageUri(Context mContext){
        String uri = PreferencesUtils.getString(mContext, "app_logo", "");
        if (!TextUtils.isEmpty(uri)){
            try {
                Uri img = Uri.parse(uri);
                // The stored URI is reused only while it still resolves to a row. Otherwise a
                // fresh copy is inserted below and replaces the stored preference.
                if (checkURIResource(mContext, img))
                    return img;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stored logo missing or unreadable: publish the bundled logo to the media store
        try {
            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.logo);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            uri = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), icon, mContext.getString(R.string.app_name), null);
            PreferencesUtils.putString(mContext, "app_logo", uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null only when no stored logo resolves and the media store insert throws or returns
        // null.
        return uri == null ? null : Uri.parse(uri);
    }

    /**
     * 36 symbols in each of 6 positions gives 36^6 = 2,176,782,336 possible codes, each drawn from
     * SecureRandom.
     */
    public static String getRecoveryCode(){
        SecureRandom r = new SecureRandom();
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int size = 6;
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            sb.append(alphabet.charAt(r.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

}
