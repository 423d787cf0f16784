package com.syvinor.applocker.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;

/** Takes one picture with the front camera, without a preview, and hands its file to the lock screen. */
public class CameraService extends Service {
    private static final String TAG = "CameraService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Camera camera = null;
        try {
            // With no front camera, camera 0 is used whatever way it faces. With no camera at all,
            // open fails and the service stops.
            camera = Camera.open(getFrontCameraId());
            // takePicture needs a running preview, so the preview goes to an off-screen texture
            // instead of a view.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            // The picture arrives later in the JPEG callback, which is why the camera is released
            // and the service stopped there, not after this call.
            camera.takePicture(null, null, (data, cam) -> {
                savePicture(data);
                cam.release();
                stopSelf();
            });
        } catch (Exception e) {
            Log.e(TAG, "takePicture: " + e);
            if (camera != null) camera.release();
            stopSelf();
        }
        // If the service is killed, it is not restarted.
        return START_NOT_STICKY;
    }

    private int getFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    private void savePicture(byte[] data) {
        // Saved in app-private storage, named by the time in milliseconds so each picture gets its
        // own file.
        File file = new File(getFilesDir(), "intruder_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (Exception e) {
            Log.e(TAG, "savePicture: " + e);
            return;
        }
        // The path is broadcast only after a successful write. The lock screen gets it only while
        // resumed.
        Intent intent = new Intent("image_receiver");
        intent.putExtra("image", file.getPath());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
