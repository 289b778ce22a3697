/*
 * Process-wide holder of the guide image paths and bitmaps: SplashActivity fills the arrays and
 * GuideActivity reads them. The first context passed to sharedInstance is kept, and later ones are
 * ignored.
 */
package com.Telnevo.model;

import android.content.Context;
import android.graphics.Bitmap;

public class DataModel {
	public int screenWidth;
	public int screenHeight;
	public String[] image_filenames = null;
	public Bitmap[] image_Bitmaps = null;
	private static DataModel instance = null;
	private Context context = null;
	public DataModel(Context _context){
		context = _context;
	}
	
	public static DataModel sharedInstance(Context context)
	{
		if(instance == null)
		{
			instance = new DataModel(context);
		}
		return instance;
	}
}
