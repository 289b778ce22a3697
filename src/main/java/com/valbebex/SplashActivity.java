/*
 * Shows the logo screen while an AsyncTask loads the guide images from assets into DataModel off
 * the UI thread, then routes from onPostExecute. It goes to MainActivity when no guide images
 * exist or the help flag is "true", and otherwise to GuideActivity. The splash always finishes
 * itself after starting the next screen.
 */
package com.valbebex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.Telnevo.common.BitmapCache;
import com.Telnevo.common.JFTools;
import com.Telnevo.model.DataModel;

import java.io.IOException;
import java.util.Arrays;

public class SplashActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_logo);
		new WelcomePageAsyncTask().execute();
	}

	private void SkipPage(){
		if (DataModel.sharedInstance(getApplicationContext()).image_filenames == null || DataModel.sharedInstance(getApplicationContext()).image_filenames.length == 0) {
			Intent it = new Intent(SplashActivity.this,
					MainActivity.class);
			startActivity(it);
			overridePendingTransition(0, 0);
		} else {
			// A missing flag reads as "", so the first launch with images goes to the guide.
			if (JFTools.getStringFromPre(SplashActivity.this, Constant.PRE_NAME, Constant.PRE_HELP_FLAG).equals("true")) {
				Intent it = new Intent(SplashActivity.this,
						MainActivity.class);
				startActivity(it);
				overridePendingTransition(0, 0);
			} else {
				Intent it = new Intent(SplashActivity.this,
						GuideActivity.class);
				startActivity(it);
				overridePendingTransition(0, 0);
			}

		}
		finish();
	}

	/**
	 * 欢迎页异步载入
	 */
	private class WelcomePageAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			loadAssetsImages();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// This runs on the UI thread after loading finishes, so DataModel is filled before
			// SkipPage reads it.
			SkipPage();

		}
	}
	
	/**
	 * 读取项目asset下的图片
	 */
	private void loadAssetsImages() {
		AssetManager asset = getAssets(); // 获得assets文件夹下的所有的资源
		try {
			// 获取路径下面的所有文件名
			DataModel.sharedInstance(this).image_filenames = asset.list(Constant.GUIDE_PATH);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		// Prefixing gives asset-relative paths like images/guide/name. Sorting after the prefix
		// still orders pages by file name, since all names share it.
		for (int i = 0; i < DataModel.sharedInstance(this).image_filenames.length; i++) {
			DataModel.sharedInstance(this).image_filenames[i] = (Constant.GUIDE_PATH + "/")
					+ DataModel.sharedInstance(this).image_filenames[i];
		}
		Arrays.sort(DataModel.sharedInstance(this).image_filenames);

		// The bitmap array matches the sorted names index for index. A slot stays null when
		// loading fails, and GuideActivity skips those slots.
		DataModel.sharedInstance(this).image_Bitmaps = new Bitmap[DataModel.sharedInstance(this).image_filenames.length];

		// load each into memory
		for (int i = 0; i < DataModel.sharedInstance(this).image_filenames.length; i++) {
			DataModel.sharedInstance(this).image_Bitmaps[i] = loadImageFile(
					DataModel.sharedInstance(this).image_filenames[i], asset);
		}
	}

	/**
	 * 载入图片
	 */
	private Bitmap loadImageFile(String filename, AssetManager asset) {
		Bitmap tmpBitmap = null;
		// Lookups go through the shared BitmapCache; any exception is logged and yields null.
		try {
			// 先检测cache中是否已经存在
			tmpBitmap = BitmapCache.getInstance().getBitmap(filename, asset);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "fetchDrawable failed", e);
		}
		return tmpBitmap;
	}

}
