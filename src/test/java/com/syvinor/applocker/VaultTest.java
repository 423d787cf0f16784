package com.syvinor.applocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.syvinor.applocker.vaultutils.ChoosePhotos;
import com.syvinor.applocker.vaultutils.FullScreenImage;
import com.syvinor.applocker.vaultutils.MediaDB;
import com.syvinor.applocker.vaultutils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** Hiding photos in the vault, viewing, unhiding and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM");
    private ActivityController<VaultActivity> vault;

    /** The device's media store as legacy external storage has it: it takes the rows the vault writes. */
    public static class LegacyMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void openAnEmptyVault() {
        // Registered under the real media store authority, so the vault's writes go to this
        // provider.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.mkdirs();
        // Files left in the vault folder would fill the grid, and lay_nodata would then never
        // show.
        File[] hidden = new File(ChoosePhotos.hideImage).listFiles();
        for (int i = 0; hidden != null && i < hidden.length; i++) hidden[i].delete();
        vault = Robolectric.buildActivity(VaultActivity.class).setup();
        // The grid is filled by work that another thread hands back, hence the wait.
        Ui.waitFor(() -> vault.get().findViewById(R.id.lay_nodata).getVisibility() == View.VISIBLE);
    }

    private File photo(String name) throws IOException {
        File file = new File(gallery, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three known bytes, so a test can tell whether a file is this photo or another one.
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** Add button, then the photos picked in the system picker; back in the vault once ChoosePhotos is done. */
    private GridView hide(int shown, File... photos) {
        vault.get().findViewById(R.id.addImageButton).performClick();
        Intent choose = shadowOf(vault.get()).getNextStartedActivityForResult().intent;
        // The vault goes to the background while the chooser is in front. Restart and resume bring
        // it back, as after a real return.
        vault.pause().stop();
        ActivityController<ChoosePhotos> chooser = Robolectric.buildActivity(ChoosePhotos.class, choose).setup();
        Intent pick = shadowOf(chooser.get()).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        // The picks come back as ClipData: the first photo creates it with an empty label, and the
        // rest are added as items.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(photos[0])));
        for (int i = 1; i < photos.length; i++) picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(photos[i])));
        shadowOf(chooser.get()).receiveResult(pick, Activity.RESULT_OK, picked);
        // The chooser finishes itself once the picked result has been handled.
        assertTrue(chooser.get().isFinishing());
        vault.restart().resume();
        GridView grid = vault.get().findViewById(R.id.gridview);
        // && binds tighter than ||, so shown == 0 needs neither an adapter nor children.
        Ui.waitFor(() -> shown == 0 || grid.getAdapter() != null && grid.getChildCount() == shown);
        return grid;
    }

    /**
     * The original path recorded for a name in the vault, or null once its row is dropped.
     */
    private static String originalPath(String name) {
        MediaDB db = new MediaDB(RuntimeEnvironment.getApplication());
        db.open();
        String path = db.originalPath(name);
        db.close();
        return path;
    }

    @Test
    public void pickedPhotosMoveIntoTheVaultAndShowInTheGrid() throws IOException {
        File a = photo("a.jpg"), b = photo("b.jpg");
        hide(2, a, b);
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(new File(ChoosePhotos.hideImage, "a.jpg").exists());
        assertEquals(a.getPath(), originalPath("a.jpg"));
        assertEquals(b.getPath(), originalPath("b.jpg"));
        assertEquals(View.GONE, vault.get().findViewById(R.id.lay_nodata).getVisibility());
    }

    private FullScreenImage view(GridView grid) {
        // The first cell opens FullScreenImage for a result, and that intent is started by hand
        // here.
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(vault.get()).getNextStartedActivityForResult().intent;
        FullScreenImage image = Robolectric.buildActivity(FullScreenImage.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return image;
    }

    @Test
    public void unhideMovesThePhotoBackAndDropsItsRow() throws IOException {
        File a = photo("a.jpg");
        FullScreenImage image = view(hide(1, a));
        ViewPager pager = image.findViewById(R.id.pager);
        pager.getChildAt(0).findViewById(R.id.unlockImagebutton).performClick();
        assertTrue(a.exists());
        assertFalse(new File(ChoosePhotos.hideImage, "a.jpg").exists());
        assertNull(originalPath("a.jpg"));
        // The static flag tells the vault to reload when it comes back.
        assertTrue(VaultActivity.isRefresh);
    }

    @Test
    public void deleteRemovesThePhoto() throws IOException {
        File a = photo("a.jpg");
        FullScreenImage image = view(hide(1, a));
        ViewPager pager = image.findViewById(R.id.pager);
        // Delete asks first, and only the dialog's positive button removes the file.
        pager.getChildAt(0).findViewById(R.id.ivdelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(ChoosePhotos.hideImage, "a.jpg").exists());
        // A deleted photo is not put back in the gallery either.
        assertFalse(a.exists());
    }

    @Test
    public void longPressSelectsSeveralAndUnhidesThem() throws IOException {
        File a = photo("a.jpg"), b = photo("b.jpg");
        GridView grid = hide(2, a, b);
        // runOneTask below runs queued tasks one by one and loops without end if selection mode is
        // never turned on.
        Ui.touch(grid, MotionEvent.ACTION_DOWN, 5, 5); // the first photo held down until the long press selects it, then let go
        while (!vault.get().enableSelectionMode) shadowOf(Looper.getMainLooper()).runOneTask();
        Ui.touch(grid, MotionEvent.ACTION_UP, 5, 5);
        ShadowLooper.idleMainLooper();
        // In selection mode a plain click adds the second photo to the selection.
        grid.getChildAt(1).performClick();
        View unlock = vault.get().findViewById(R.id.unlockImagebutton);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        // Unhiding several photos runs off the main thread, so the test waits for both files.
        Ui.waitFor(() -> a.exists() && b.exists());
        assertNull(originalPath("b.jpg"));
    }

    @Test
    public void hiddenPhotosShowOnceStorageIsGranted() throws IOException {
        hide(1, photo("a.jpg"));
        // Storage is denied when the second vault is created, so it cannot show the photo yet.
        shadowOf(context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VaultActivity again = Robolectric.buildActivity(VaultActivity.class).setup().get();
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No permission prompt is shown in the test, so the result is delivered by hand after the
        // grant.
        again.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        GridView grid = again.findViewById(R.id.gridview);
        Ui.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
    }

    @Test
    public void aPhotoWhoseFolderIsNowAFileStaysInTheVault() throws IOException {
        File trip = new File(gallery, "Trip");
        trip.mkdirs();
        GridView grid = hide(2, photo("Trip/a.jpg"), photo("Trip/b.jpg"));
        // Files.delete throws on a folder that is not empty, so this also shows that both photos
        // left Trip.
        Files.delete(trip.toPath());
        Files.write(trip.toPath(), new byte[]{9}); // a file has taken the folder's name: neither rename nor copy can go there
        ((ViewPager) view(grid).findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.unlockImagebutton).performClick();
        // The first photo was tried alone from the full-screen view. The second now goes through
        // selection mode and the multi-photo unhide.
        grid.getChildAt(1).performLongClick();
        vault.get().findViewById(R.id.unlockImagebutton).performClick();
        // The toast is shown even when nothing could move. Both files must stay in the vault
        // unchanged, with their rows still pointing into Trip.
        Ui.waitFor(() -> "Photos Decryption Done".equals(ShadowToast.getTextOfLatestToast()));
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(ChoosePhotos.hideImage, name).toPath()));
            assertEquals(new File(trip, name).getPath(), originalPath(name));
        }
    }

    @Test
    public void photosThatCouldNotMoveAreCountedAndToldOnce() throws IOException {
        // The vault already holds an IMG_0001.jpg, so a second photo with that name cannot go in,
        // and missing.jpg does not exist. That makes two failures.
        File first = photo("IMG_0001.jpg");
        hide(1, first);
        File other = new File(gallery, "Camera/IMG_0001.jpg"); // another photo, the same name as one in the vault
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), new byte[]{4, 5});
        hide(1, new File(gallery, "missing.jpg"), other);
        assertEquals(2, Utils.getIntegerFromUserDefaults(context, "photo_count"));
        // The refused photo is left in place, the vault copy is not overwritten, and the row still
        // points to the first photo.
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(other.toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(ChoosePhotos.hideImage, "IMG_0001.jpg").toPath()));
        assertEquals(first.getPath(), originalPath("IMG_0001.jpg"));
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("To hide 2 SD card photos move photos to internal storage.",
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        // The failures are told in one message, and the count goes back to 0 once it is confirmed.
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, Utils.getIntegerFromUserDefaults(context, "photo_count"));
    }
}
