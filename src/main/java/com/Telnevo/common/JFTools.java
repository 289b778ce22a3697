/*
 * Static helpers shared by the activities: read and write single string values in a private
 * SharedPreferences file, print tagged error lines to standard output, play a one-shot
 * notification sound, and scale a size by screen density. Each method catches its own exceptions,
 * so callers never see a failure. Errors are printed or silently ignored.
 */
package com.Telnevo.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;

public class JFTools {
	private static final String TAG = "JFTools";

	/**
	 * 取得缓存String
	 */
	public static String getStringFromPre(Context context, String prefsName,
			String key) {
		// Returns "" when the key is absent; it stays null only if reading throws.
		String value = null;
		try {
			SharedPreferences mySharedPreferences = context.getSharedPreferences(
					prefsName, Activity.MODE_PRIVATE);
			value = mySharedPreferences.getString(key, "");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return value;
	}

	/**
	 * 修改缓存
	 */
	public static void editPre(Context context, String prefsName, String key,
			String value) {

		try {
			SharedPreferences mySharedPreferences = context.getSharedPreferences(
					prefsName, Activity.MODE_PRIVATE);
			if (mySharedPreferences != null) {
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				if (editor != null) {
					editor.putString(key, value);
					// commit writes to storage synchronously before returning, so a later read
					// sees the new value.
					editor.commit();
				}
			}

		} catch (Exception e) {
			JFTools.printLogInfo(TAG, "editPre", e.getMessage());
		}
	}

	public static void printLogInfo(String className, String methodName,
			String error) {
		// Prints nothing when any part is null, such as an exception whose message is null.
		if (!(className == null || methodName == null || error == null)) {
			System.out.println(String.format("%s:%s---->%s", className,
					methodName, error));
		}
	}
	
	
	public static void playNotificationVoice(Context context, int voicePath) {
		try {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			int nCurrentVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			// When the notification stream is muted, playback is skipped entirely.
			if (nCurrentVolume != 0) {
				MediaPlayer mediaPlayer = MediaPlayer.create(context, voicePath);
				if (mediaPlayer != null) {
					// create hands back an already prepared player; stop moves it to the Stopped
					// state, which is why prepare must run again before start.
					mediaPlayer.stop();
				}

				mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mediaPlayer.setLooping(false);
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								// Releases the player once playback ends, so each call frees its
								// own instance.
								if (player != null && player.isPlaying()) {
									player.stop();
								}
								player.release();

							}
						});

				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (Exception e) {
			JFTools.printLogInfo(TAG, "playNotificationVoice", e.getMessage());
		}
	}
	
	public static int getCalculateSize(Context context, int orginSize){
		int nSize = orginSize;
		try {
			DisplayMetrics dm = new DisplayMetrics(); 
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int density = dm.densityDpi;   
			int baseDensity = DisplayMetrics.DENSITY_DEFAULT;   //标准dpi
		    // Converts dp to pixels against 160 dpi with integer division: 17 at 480 dpi gives 51,
		    // and at 240 dpi 25.5 truncates to 25. If context is not an Activity, the cast throws
		    // and the input comes back unchanged.
		    nSize = density * orginSize / baseDensity;
		} catch (Exception e) {
			
		}
		return nSize;
	}
}
