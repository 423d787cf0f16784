package com.syvinor.applocker.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syvinor.applocker.utils.Utils;

import java.util.Timer;

/** Runs LockTask every second while the app lock is on, and has itself started again when killed. */
public class LockService extends Service {
    private Timer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new LockTask(this), 0, 1000);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        Utils.scheduleJob(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
