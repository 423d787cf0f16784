/*
 * Shows a list of image file paths as swipeable, zoomable full-screen pages, starting at an
 * optional page, with close, delete and unhide buttons on each page. Delete removes the file and
 * its MediaDB record. Unhide moves the file to the folder recorded in MediaDB, or to external
 * storage root, registers it with MediaStore and drops the record. After either action, the path
 * is taken out of the shared list, a fresh adapter is installed and VaultActivity.isRefresh is set
 * to true.
 */
package com.syvinor.applocker.vaultutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syvinor.applocker.R;
import com.syvinor.applocker.VaultActivity;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class FullScreenImage extends Activity {
	/**
	 * Replaced by a new adapter after each delete or unhide, so every page is rebuilt with current
	 * positions.
	 */
	ImagePagerAdapter pagerAdapter;
	ImageLoader imageLoader;
	private DisplayImageOptions options;
	ViewPager viewPager;
	/**
	 * Same list instance the adapters hold as data, so removals made in the adapter also shrink
	 * this list.
	 */
	ArrayList<String> objects;
	private InterstitialAd interstitialAds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagefullscreen);

		viewPager = findViewById(R.id.pager);

		// The singleton must be initialised before displayImage is called in instantiateItem.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory; images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory().cacheOnDisc().build();

		// Expects an ArrayList of absolute file paths under "MediaObjects"; getExtras() must not
		// be null here.
		objects = (ArrayList<String>) getIntent().getExtras().getSerializable(
				"MediaObjects");
		try {

			pagerAdapter = new ImagePagerAdapter(this, objects);
			viewPager.setAdapter(pagerAdapter);
			// Without "Position" the pager opens at the first page.
			if (this.getIntent().hasExtra("Position"))
				viewPager.setCurrentItem(this.getIntent().getExtras()
						.getInt("Position"));

			// Keeps one page on each side of the current one alive.
			viewPager.setOffscreenPageLimit(1);

		} catch (Exception e) {
			// Setup failures are only printed, and the activity stays open.
			e.printStackTrace();
		}
	}

	public class ImagePagerAdapter extends PagerAdapter {

		ArrayList<String> data = null;

		public ImagePagerAdapter(Context context, ArrayList<String> objects) {
			mContext = context;
			data = objects;

		}

		Context mContext = null;

		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated view itself as the key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Inflated with no parent; it is attached by container.addView at the end of this
			// method.
			View aView = LayoutInflater.from(mContext).inflate(R.layout.imageadapter,
					null);
			final ImageViewTouch zoomView = aView.findViewById(R.id.fullScreenImageView);
			ImageButton unlockButton = aView.findViewById(R.id.unlockImagebutton);
			ImageView closeImageView = aView.findViewById(R.id.ivclose);

			ImageView deleteImageView = aView.findViewById(R.id.ivdelete);
			zoomView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			final String imageUrl = data.get(position);
			imageLoader.displayImage("file://" + imageUrl, zoomView, options);
			closeImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					finish();
				}
			});
			deleteImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The random number is only logged.
					int nu = new Random().nextInt(3);
					Log.e("newactvitiy", "newactivity" + nu);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							FullScreenImage.this);
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage("Are you sure?? Do you want to delete it??")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											File imageFile = new File(imageUrl);
											MediaDB db = new MediaDB(
													FullScreenImage.this);
											db.open();
											// MediaDB records are keyed by file name, not the full
											// path.
											db.deletePath(imageFile.getName());
											db.close();
											imageFile.delete();
											data.remove(position);
											notifyDataSetChanged();
											if (data.size() == 0) {
												finish();
											}
											// With a new adapter, setCurrentItem(position) shows
											// the item that moved into the removed slot; deleting
											// index 2 of 5 shows the old index 3, and ViewPager
											// clamps a position past the end to the last page.
											pagerAdapter = new ImagePagerAdapter(
													FullScreenImage.this, data);
											viewPager.setAdapter(pagerAdapter);
											viewPager.setCurrentItem(position);
											VaultActivity.isRefresh = true;
											dialog.dismiss();

										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();

				}
			});
			unlockButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int nu = new Random().nextInt(3);
					Log.e("newactvitiy", "newactivity" + nu);
					final ProgressDialog progressUnHideDialog = new ProgressDialog(
							FullScreenImage.this);
					progressUnHideDialog.setMessage("Unhiding photos... ");
					progressUnHideDialog.show();
					String path;

					final File imageFile = new File(imageUrl);
					MediaDB db = new MediaDB(FullScreenImage.this);
					db.open();
					// Looks up where the file lived before it entered the vault; only its parent
					// folder is used.
					String oldPath = db.originalPath(imageFile.getName());
					// Restore to the original folder, or to external storage root if unknown
					if (TextUtils.isEmpty(oldPath)) {
						path = Environment.getExternalStorageDirectory()
								.getPath();
					} else {
						path = new File(oldPath).getParent();
					}

					createdir(path);
					// The file keeps its vault name; with oldPath /sdcard/DCIM/a.jpg and vault
					// file .../vault/a.jpg, the target is /sdcard/DCIM/a.jpg.
					File file = new File(path + "/" + imageFile.getName());
					if (imageFile.renameTo(file)) {
						// Adds a MediaStore row for the new path, with DATE_TAKEN set to the
						// file's modification time in milliseconds.
						ContentValues image = new ContentValues();
						image.put(MediaStore.Images.Media.DATA, file.getPath());
						image.put(MediaStore.Images.Media.DATE_TAKEN,
								file.lastModified());
						getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								image);
						getContentResolver().notifyChange(
								Uri.parse("file://" + file.getPath()), null);
						// The record is dropped only after the move succeeded.
						db.deletePath(imageFile.getName());

					} else {
						// Rename failed (e.g. across file systems), fall back to copy and delete
						try {
							copyFile(imageFile, file);
						} catch (IOException e) {
							e.printStackTrace();
							// An IOException, including a missing target folder, leaves the file,
							// the record and the page untouched.
							db.close(); // not copied: the photo stays in the vault
							progressUnHideDialog.dismiss();
							return;
						}

						ContentValues image = new ContentValues();
						image.put(MediaStore.Images.Media.DATA, file.getPath());
						image.put(MediaStore.Images.Media.DATE_TAKEN,
								file.lastModified());
						getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								image);
						getContentResolver().notifyChange(
								Uri.parse("file://" + file.getPath()), null);
						db.deletePath(imageFile.getName());
						// The vault copy is deleted only after the new copy is registered.
						imageFile.delete();
					}
					db.close();

					// Both successful branches reach this point.
					data.remove(position);
					notifyDataSetChanged();
					if (data.size() == 0) {
						finish();
					}
					pagerAdapter = new ImagePagerAdapter(FullScreenImage.this,
							data);
					viewPager.setAdapter(pagerAdapter);
					viewPager.setCurrentItem(position);
					VaultActivity.isRefresh = true;

					if (progressUnHideDialog.isShowing()) {
						progressUnHideDialog.dismiss();
					}
				}
			});
			container.addView(aView);
			return aView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added.
			container.removeView((View) object);
		}

	}

	/**
	 * Creates the folder and any missing parents; a failure is only printed, and the rename and
	 * copy that follow then fail.
	 */
	public void createdir(String path) {
		File folder = new File(path);
		if (!folder.exists() || !folder.isDirectory()) {
			try {
				boolean success = folder.mkdirs();
				if (success) {
					System.out.println("Directory created");
				} else {
					System.out.println("Directory is not created");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean copyFile(File source, File dest) throws IOException {

		// Opening an output stream on the source would truncate it, so identical paths return at
		// once.
		if (source.getAbsolutePath().equals(dest.getAbsolutePath())) {
			return true;
		} else {
			// Both streams are closed by try-with-resources, even when a read or write throws.
			try (InputStream is = new FileInputStream(source);
					OutputStream os = new FileOutputStream(dest)) {
				// Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
			}
			// Returns true or throws; it never returns false.
			return true;
		}
	}


}
