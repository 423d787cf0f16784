package com.syvinor.applocker.vaultutils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.syvinor.applocker.VaultActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** Lets the user pick photos and moves them into the vault, remembering where each came from. */
public class ChoosePhotos extends BaseActivity {
    private static final int PICK_PHOTOS = 1;
    /**
     * The vault is a hidden folder on external storage, and the path is public so other classes
     * can use it.
     */
    public static String hideImage = Environment.getExternalStorageDirectory().getPath() + "/.AppLockVault";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // With several photos picked, they come back in ClipData; a single photo may come only as
        // getData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, PICK_PHOTOS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTOS && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            hidePhotos(uris);
        }
        // This activity has no screen of its own, so it closes whether or not anything was picked.
        finish();
    }

    private void hidePhotos(ArrayList<Uri> uris) {
        File vault = new File(hideImage);
        // The result of mkdirs is not checked. If the folder is missing, the moves fail and are
        // counted as not moved.
        vault.mkdirs();
        MediaDB mediaDB = new MediaDB(this);
        mediaDB.open();
        int notMoved = 0;
        for (Uri uri : uris) {
            String path = getPath(uri);
            File file = path == null ? null : new File(path);
            File hidden = file == null ? null : new File(vault, file.getName());
            // A photo is skipped when it has no file path or a file with its name is already in
            // the vault, so nothing is overwritten. It is also skipped when both rename and copy
            // fail.
            if (hidden == null || hidden.exists() || !(file.renameTo(hidden) || moveByCopy(file, hidden))) {
                notMoved++;
                continue;
            }
            // Maps the vault file name to the original path. Names stay unique because existing
            // names are skipped.
            mediaDB.insertPath(hidden.getName(), path);
            if ("content".equals(uri.getScheme())) {
                // The media store entry is removed so the gallery no longer lists the moved photo.
                getContentResolver().delete(uri, null, null);
            }
        }
        mediaDB.close();
        // photo_count receives the number of photos that were not moved.
        Utils.saveIntegerToUserDefaults(this, "photo_count", notMoved);
        VaultActivity.isRefresh = true;
    }

    /**
     * A file URI gives its path directly. A content URI is looked up in the DATA column. With no
     * row, or when the query fails, the result is null.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            Log.e("ChoosePhotos", "getPath: " + e);
            return null;
        }
    }

    private boolean moveByCopy(File source, File dest) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
        } catch (Exception e) {
            // A partly written copy is removed so no broken file remains in the vault.
            dest.delete();
            return false;
        }
        if (!source.delete()) { // the photo stays where it was: its copy leaves the vault
            dest.delete();
            return false;
        }
        return true;
    }
}
