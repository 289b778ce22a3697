/*
 * Robolectric tests for the launcher flow: the splash screen loads the guide images, then starts
 * either the guide or, once the help flag is stored, the main screen. The guide tests reuse launch
 * and start to reach those screens.
 */
package com.valbebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Telnevo.common.BitmapCache;
import com.Telnevo.common.JFTools;
import com.Telnevo.model.DataModel;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** Starts the manifest's launcher activity and lets its loading task finish. */
	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = start(intent);
		// The loading task runs in real time, so the loop sleeps and drains the main looper until
		// the splash finishes or ten seconds pass.
		long deadline = System.currentTimeMillis() + 10000;
		while (!splash.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(splash.isFinishing());
		return splash;
	}

	static Activity start(Intent intent) throws Exception {
		// The class comes from the intent's component name, so any intent captured from an
		// activity can be started as that activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void firstLaunchLoadsSortedImagesAndOpensGuide() throws Exception {
		Activity splash = launch();
		assertEquals(SplashActivity.class, splash.getClass());
		DataModel model = DataModel.sharedInstance(splash);
		assertArrayEquals(new String[] { "images/guide/guide_1.png", "images/guide/guide_2.png",
				"images/guide/guide_3.png" }, model.image_filenames);
		assertEquals(3, model.image_Bitmaps.length);
		for (int i = 0; i < 3; i++) {
			// A null AssetManager only works for a cached path, so this shows the model holds the
			// cache's own bitmaps.
			assertSame(BitmapCache.getInstance().getBitmap(model.image_filenames[i], null),
					model.image_Bitmaps[i]);
		}
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void storedHelpFlagOpensMainScreen() throws Exception {
		// Storing the flag before launching makes the splash skip the guide.
		JFTools.editPre(RuntimeEnvironment.getApplication(), "PhoneGap", "helpFlag", "true");
		Intent next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		ViewGroup content = (ViewGroup) start(next).findViewById(android.R.id.content);
		assertEquals("Hello world!", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void bitmapCacheDecodesOnceAndMissingAssetGivesNoBitmap() throws Exception {
		BitmapCache cache = BitmapCache.getInstance();
		String path = "images/guide/guide_2.png";
		Bitmap bitmap = cache.getBitmap(path, RuntimeEnvironment.getApplication().getAssets());
		assertNotNull(bitmap);
		// A cached path does not touch the assets again.
		assertSame(bitmap, cache.getBitmap(path, null));
		// A path absent from the assets makes the open call throw before anything is put in the
		// map, so nothing is cached for it.
		assertThrows(IOException.class, () -> cache.getBitmap("images/guide/none.png",
				RuntimeEnvironment.getApplication().getAssets()));
	}
}
