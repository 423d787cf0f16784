/*
 * Shows the photos stored in the hidden-image folder as a grid and moves selected ones back to
 * where they came from. GetHidenPhotos lists that folder on a background thread, fills the shared
 * photosPaths list and builds an ImageAdapter over it. init resets the views and starts that load
 * again; it runs after an unlock finishes, and from onStart when isRefresh is set. A long press
 * enters selection mode, which swaps the add button for the unlock button. Unlockphotos then
 * restores each chosen file to its recorded original directory and registers it with the
 * MediaStore.
 */
package com.syvinor.applocker;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syvinor.applocker.vaultutils.BaseActivity;
import com.syvinor.applocker.vaultutils.ChoosePhotos;
import com.syvinor.applocker.vaultutils.FullScreenImage;
import com.syvinor.applocker.vaultutils.MediaDB;
import com.syvinor.applocker.vaultutils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class VaultActivity extends BaseActivity
{
	/**
	 * Filled by GetHidenPhotos and handed to the adapter as its list. init replaces it with a
	 * fresh empty list before each reload, so entries are not duplicated.
	 */
	ArrayList<String> photosPaths;
	GridView gridView;
	RelativeLayout lay_nodata;
	ImageAdapter imageAdapter;
	ImageButton addButton;
	ImageButton unlockImagebutton;
	RelativeLayout layout;
	/**
	 * Created in Unlockphotos.onPreExecute, then updated in onProgressUpdate and dismissed in
	 * onPostExecute.
	 */
	ProgressDialog loading = null;
	/**
	 * When set, the next onStart re-runs init and clears the flag.
	 */
	public static boolean isRefresh;
	/**
	 * While true, taps toggle selection. While false, taps open the full-screen viewer. It is
	 * cleared by init and when the last selected item is unchecked.
	 */
	public boolean enableSelectionMode = false;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vault);
		init();
	}
	boolean permission;
	public void init()
	{
		enableSelectionMode = false;
		lay_nodata = findViewById(R.id.lay_nodata);
		layout = findViewById(R.id.layout);
		addButton = findViewById(R.id.addImageButton);
		unlockImagebutton = findViewById(R.id.unlockImagebutton);
		gridView = findViewById(R.id.gridview);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// A stub drawable is shown while loading and for empty URIs. Bitmaps are decoded as
		// RGB_565 and cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.iv_photo_back)
				.showImageForEmptyUri(R.drawable.iv_photo_back).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory()
				.cacheOnDisc()
				.build();

		photosPaths = new ArrayList<String>();
		unlockImagebutton.setVisibility(View.GONE);
		addButton.setVisibility(View.VISIBLE);
		// If storage permission is not yet granted, the permission request goes out instead, and
		// onRequestPermissionsResult starts the load once it is granted.
		if(isStoragePermissionGranted()){
			new GetHidenPhotos().execute();
		}
		
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VaultActivity.this,ChoosePhotos.class);
				startActivityForResult(intent, 12);
			}
		});
		unlockImagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// imageAdapter stays null until GetHidenPhotos finds at least one photo, so before
				// then this tap does nothing.
				if(imageAdapter!=null)
				{
					ArrayList<String> lcTempPath=imageAdapter.getCheckedItems();
					if(lcTempPath.size()>0){
						new Unlockphotos(lcTempPath).execute();
					}else{
						Toast.makeText(VaultActivity.this,"Select at least one photo",Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	/**
	 * Below Android 6.0 the permission is granted at install time, so the method returns true.
	 * From 6.0 on, a missing grant triggers a request with code 1, and the method returns false.
	 */
	public  boolean isStoragePermissionGranted() 
	{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
        {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            		== PackageManager.PERMISSION_GRANTED) 
            {
                    Log.v("sdcard","Permission is granted");
                    return true;
            } 
            else
            {
                    Log.v("sdcard","Permission is revoked");
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return false;
            }
        }
        else
        {
            Log.v("sdcard","Permission is granted");
            return true;
        }
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1 with its first result granted starts the load. A denial leaves the
		// grid unloaded.
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			new GetHidenPhotos().execute();
		}
	}
	
	/**
	 * Returns true without copying when both paths resolve to the same absolute path. Otherwise it
	 * copies in 1 KB chunks. Try-with-resources closes both streams even when a read or write
	 * throws, and that IOException propagates to the caller.
	 */
	private boolean copyFile(File src, File dst) throws IOException
	{
		if(src.getAbsolutePath().equals(dst.getAbsolutePath()))
		{
			return true;
		}
		else
		{
			try (InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst))
			{
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}
			}
			return true;
		}
	}
	
	/**
	 * Restores the given vault files on a background thread. Progress is reported as "done/total"
	 * strings.
	 */
	public class Unlockphotos extends AsyncTask<Void, String, Void>
	{
		
		ArrayList<String> mTempArry;
		
		public Unlockphotos(ArrayList<String> lcTempPath)
		{
			mTempArry = lcTempPath;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Any exception while building or showing the dialog is ignored.
			try
			{
				loading = new ProgressDialog(VaultActivity.this);
				loading.setMessage("Decrypt Photos... ");
				loading.show();
			}
			catch (Exception e)
			{
				
			}
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// The task's own MediaDB connection is opened here and closed only after the loop.
			int total = mTempArry.size();
		
			int j = 0;
			String orgPath;
			File parentFile;
			File inFile;
			MediaDB  mediaDB = new MediaDB(VaultActivity.this);
			mediaDB.open();
			
			for (int i = 0; i < mTempArry.size(); i++)
			{
				inFile = new File(mTempArry.get(i));
				Log.e("old path","com.applockultra"+mTempArry.get(i));
				
					// MediaDB maps the vault file's name to its full original path. The file goes
					// to that path's parent directory and keeps the vault file's name. For
					// example, a record of /sdcard/DCIM/a.jpg sends a.jpg to /sdcard/DCIM/a.jpg.
					// With no record, the external storage root is used.
					orgPath = mediaDB.originalPath(inFile.getName());
					Log.e("orgPath","com.applockultra"+orgPath);			

				if (TextUtils.isEmpty(orgPath))
					orgPath = Environment.getExternalStorageDirectory().getPath();
				else
				{
					parentFile = new File(orgPath);
					orgPath = parentFile.getParent();
				}
					Log.e("parentDir","com.applockultra"+orgPath);
				
				// The target directory is created first so that the rename or copy has somewhere
				// to land.
				createdir(orgPath);
				
				File outFile = new File(orgPath + "/" + inFile.getName());
				// renameTo can fail, for instance across filesystems. In that case the bytes are
				// copied, and the vault file is deleted only after the copy succeeds.
				if (inFile.renameTo(outFile))
				{
					// Inserting the path into the MediaStore lets media queries list the restored
					// image again.
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, outFile.getPath());
					values.put(MediaStore.Images.Media.DATE_TAKEN, outFile.lastModified());
					
					getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					
					try
					{
						getContentResolver().notifyChange(Uri.parse("file://" + outFile.getPath()), null);
					}
					catch (Exception e2)
					{
						
					}
					
					// j counts only restored files. For example, with 3 files where the second
					// copy fails, the progress reads 1/3 and then 2/3.
					j = j + 1;
					
					publishProgress(j + "/" + total);
					// The database record is removed only once the file has left the vault.
					mediaDB.deletePath(inFile.getName());
				}
				else
				{
					try
					{
						copyFile(inFile, outFile);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						continue; // not copied: the photo stays in the vault
					}
					
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, outFile.getPath());
					values.put(MediaStore.Images.Media.DATE_TAKEN, outFile.lastModified());
					
					getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					
					getContentResolver().notifyChange(Uri.parse("file://" + outFile.getPath()), null);
					
					j = j + 1;
					publishProgress(j + "/" + total);
					mediaDB.deletePath(inFile.getName());
					inFile.delete();
				}
			}
			mediaDB.close();
			
			// After the loop, one media scan broadcast covers the whole external storage root.
			// KitKat and later send ACTION_MEDIA_SCANNER_SCAN_FILE, while older versions send
			// ACTION_MEDIA_MOUNTED.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

				mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
				sendBroadcast(mediaScanIntent);
			}
			else
			{
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);

			// values[0] is the "j/total" string, giving text such as "2/5 Decrypt Photos... ".
			loading.setMessage(values[0] + " Decrypt Photos... ");
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			try
			{
				if (loading.isShowing())
					loading.dismiss();
			}
			catch (Exception e)
			{
				
			}
			
			// init reloads the folder, so restored files disappear from the grid and selection
			// state is reset.
			init();

			Toast.makeText(VaultActivity.this, "Photos Decryption Done", Toast.LENGTH_LONG).show();

		}
	}
	
	/**
	 * Creates the directory and any missing parents unless it already exists as a directory. A
	 * failed mkdirs is only printed, so the later rename or copy into that directory is what
	 * fails.
	 */
	public void createdir(String orgpath)
	{
		File file = new File(orgpath);
		// Make sure the path directory exists.
		if(file.exists() && file.isDirectory())
		{
			Log.e("is directory","true");
		}
		else {
			try {
				// Make it, if it doesn't exist
				boolean success = file.mkdirs();
				if (success) {
					System.out.println("Directory created");
				} else {
					System.out.println("Directory is not created");
				}
				}
			catch(Exception e)
				{
			e.printStackTrace();
				}

		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Log.e("onstart","true");
		// A positive photo_count produces a message quoting that number. Pressing OK resets the
		// count to 0; until then, the dialog returns on every onStart.
		if(Utils.getIntegerFromUserDefaults(VaultActivity.this,"photo_count")>0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(VaultActivity.this);
	        builder.setTitle(getResources().getString(R.string.app_name));
	        builder.setMessage("To hide"+" "+Utils.getIntegerFromUserDefaults(VaultActivity.this,"photo_count")+" "+"SD card photos move photos to internal storage.")
		        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            @Override
					public void onClick(DialogInterface dialog, int id) {
		                Utils.saveIntegerToUserDefaults(VaultActivity.this,"photo_count",0);
		                dialog.dismiss();
		            }
		        }).show();
		}
		if(isRefresh)
		{
			init();
			isRefresh=false;
		}
			
	}
	
	/**
	 * Caches the three views of a grid cell and is stored as the cell's tag, so a recycled cell
	 * skips findViewById.
	 */
	static class ViewHolder
	{
		ImageView folderpicture;
		ImageButton mCheckBox;
		ImageView picture1;
	}
	
	/**
	 * Selection is kept per position in booleanArray rather than in the views, so it survives view
	 * recycling.
	 */
	public class ImageAdapter extends ArrayAdapter<String>
	{
		LayoutInflater mInflater;
		SparseBooleanArray booleanArray = new SparseBooleanArray();
		ArrayList<String> mList = new ArrayList<String>();
		Context mContext;
		
		public ImageAdapter(Context context, int textViewResourceId, ArrayList<String> list)
		{
			super(context, textViewResourceId, list);
			this.mContext = context;
			mInflater = LayoutInflater.from(context);
			// mList holds the caller's list itself, not a copy.
			mList = list;
		}
		
		/**
		 * Returns the paths at checked positions in grid order, or an empty list when none are
		 * checked.
		 */
		public ArrayList<String> getCheckedItems()
		{
			ArrayList<String> mTempArry = new ArrayList<String>();
			
			for (int i = 0; i < mList.size(); i++)
			{
				if (booleanArray.get(i))
				{
					mTempArry.add(mList.get(i));
				}
			}
			
			return mTempArry;
		}
		
		/**
		 * Return the number of checked items plus one
		 *
		 * @return -- Number of checked items plus one
		 */
		public Integer getCheckedcounts()
		{
			Integer lScount = 1;
			
			for (int i = 0; i < mList.size(); i++)
			{
				if (booleanArray.get(i))
				{
					lScount = lScount + 1;
				}
			}
			
			return lScount;
		}
		
		/**
		 * Counts checked positions starting from 0. For example, 2 checked items give 2.
		 */
		public Integer getCheckedCountForTextView()
		{
			int mScount = 0;
			
			for (int i = 0; i < mList.size(); i++)
			{
				if (booleanArray.get(i))
				{
					mScount += 1;
				}
			}
			
			return mScount;
		}
		
		@Override
		public int getCount()
		{
			return mList.size();
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled convertView may still show another position's state, so the check visuals
			// are reapplied from booleanArray below.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.vault_imagegrid, null);
				holder = new ViewHolder();
				holder.folderpicture = convertView.findViewById(R.id.picture);
				holder.mCheckBox = convertView.findViewById(R.id.rememberMeCheckBox);
				holder.picture1 = convertView.findViewById(R.id.picture1);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			if (booleanArray.get(position))
			{
				holder.mCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
				holder.picture1.setBackgroundColor(Color.parseColor("#55000000"));
			}
			else
			{
				holder.mCheckBox.setBackgroundResource(0);
				holder.picture1.setBackgroundColor(getResources().getColor(R.color.picture1_backgroundColor));
			}
			
			try
			{
				imageLoader.displayImage("file://" + mList.get(position), holder.folderpicture,options);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// A new listener is set on each bind so that it captures this call's position.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (enableSelectionMode)
					{
						// Flips this position's stored selection and updates the tapped view's
						// visuals directly.
						boolean mBoolean = booleanArray.get(position);
						ImageButton mCheckBox = v.findViewById(R.id.rememberMeCheckBox);
						ImageView picture1 = v.findViewById(R.id.picture1);
						if (mBoolean)
						{
							mCheckBox.setBackgroundResource(0);
							picture1.setBackgroundColor(getResources().getColor(R.color.picture1_backgroundColor));
						}
						if (!mBoolean)
						{
							mCheckBox.setBackgroundResource(R.drawable.iv_check_selected);
							picture1.setBackgroundColor(Color.parseColor("#55000000"));
						}
						booleanArray.put(position, !mBoolean);
						// Unchecking the last item ends selection mode, so the next tap opens the
						// viewer. The add and unlock buttons are swapped to match the remaining
						// selection.
						if (getCheckedCountForTextView() == 0)
						{
							enableSelectionMode = false;
						}
						if (getCheckedCountForTextView() > 0)
						{
							addButton.setVisibility(View.GONE);
							unlockImagebutton.setVisibility(View.VISIBLE);
						}
						else
						{
							unlockImagebutton.setVisibility(View.GONE);
							addButton.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// Outside selection mode, the whole list and the tapped position are
						// passed to the full-screen viewer, with request code 1.
						Intent intent = new Intent(mContext, FullScreenImage.class);
						intent.putExtra("MediaObjects", mList);
						intent.putExtra("Position", position);
						startActivityForResult(intent, 1);
					}
					
				}
			});
			
			convertView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// Selection mode is switched on first, so performClick takes the selection
					// branch and this same press checks the photo.
					enableSelectionMode = true;
					v.performClick();
					
					return true; // consumed: the click above selected the photo, the finger's release must not toggle it back
				}
			});
			
			return convertView;
		}
		
		
	}
	/**
	 * Lists the hidden-image directory on a background thread and appends each entry's path to
	 * photosPaths. When listFiles returns null, such as for a missing directory, the list stays
	 * empty.
	 */
	public class GetHidenPhotos extends AsyncTask<Void, Void,Void>
	{
		 @Override
		 protected void onPreExecute() {
				super.onPreExecute(); 
		 }
		@Override
		protected Void doInBackground(Void... params) {
			File fileDirectory = new File(ChoosePhotos.hideImage);
			File[] filesList = fileDirectory.listFiles();
				if(filesList!=null){
			for (File f : filesList)
			{
				photosPaths.add(f.getPath());
				Log.d("333",f.getPath());
			}
				}
			return null;
		}
		 @Override
		protected void onPostExecute(Void result) 
		{
				super.onPostExecute(result);
				// Runs on the UI thread. It shows the grid with a new adapter when photos exist,
				// and the empty-state layout otherwise.
				if (photosPaths.size() > 0)
				{
					
					lay_nodata.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					imageAdapter = new ImageAdapter(VaultActivity.this, R.layout.vault_imagegrid,photosPaths);
					gridView.setAdapter(imageAdapter);
				}
				else
				{
					gridView.setVisibility(View.GONE);
					lay_nodata.setVisibility(View.VISIBLE);
				}
		}
	}
	
}
