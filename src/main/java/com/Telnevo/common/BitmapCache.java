/*
 * Keeps one shared map from asset path to decoded Bitmap. The first request for a path opens and
 * decodes the asset, and later requests return the same object. Because the method is
 * synchronized, concurrent first requests decode a path once.
 */
package com.Telnevo.common;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Keeps each asset bitmap once decoded, by its asset path.
 */
public class BitmapCache {
	private static final BitmapCache instance = new BitmapCache();
	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static BitmapCache getInstance() {
		return instance;
	}

	/**
	 * Returns the cached bitmap for assetPath, else decodes it from the asset and keeps it. A
	 * missing asset throws IOException.
	 */
	public synchronized Bitmap getBitmap(String assetPath, AssetManager asset)
			throws IOException {
		Bitmap bitmap = bitmaps.get(assetPath);
		if (bitmap == null) {
			// Only a miss uses asset, so a cached path accepts a null AssetManager.
			InputStream is = asset.open(assetPath);
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			bitmaps.put(assetPath, bitmap);
		}
		return bitmap;
	}
}
