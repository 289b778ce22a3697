/*
 * Robolectric tests that reach the guide screen by launching the splash activity on a fresh
 * install. They drive its RotateView with synthetic touch sequences and check visible pages,
 * listener calls, dot backgrounds, the stored help flag and what the last page's button does.
 * Setup fakes the notification volume, registers the bundled sound with ShadowMediaPlayer and
 * collects each created player's shadow. The static create listener is cleared after each test.
 */
package com.valbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.Telnevo.common.JFTools;
import com.Telnevo.common.RotateView;
import com.Telnevo.model.DataModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
	private Activity guide;
	private RotateView pages;
	private final List<Integer> heard = new ArrayList<Integer>();
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void openGuide() throws Exception {
		// The host's part: a phone's notification volume and the sound file that MediaPlayer plays.
		setNotificationVolume(5);
		// Registers a 150 ms duration for the raw sound's resource URI so the shadow player can
		// prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.valbebex/"
				+ R.raw.bit_sound), new ShadowMediaPlayer.MediaInfo(150, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The splash screen starts the guide, and that intent is then started as a real activity.
		Intent next = shadowOf(SplashActivityTest.launch()).getNextStartedActivity();
		guide = SplashActivityTest.start(next);
		settle();
		pages = (RotateView) guide.findViewById(R.id.myView);
		pages.setRotateViewListener(item -> heard.add(item));
	}

	@After
	public void dropListener() {
		ShadowMediaPlayer.setCreateListener(null);
	}

	private void setNotificationVolume(int volume) {
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
	}

	private void settle() {
		// One second of main-looper time is longer than a 400 ms turn, so every animation has
		// ended afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Index of the one page shown. */
	private int current() {
		// Fails if more than one page is visible, which after settling would mean a turn never
		// ended.
		int shown = -1;
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertEquals(-1, shown);
				shown = i;
			}
		}
		return shown;
	}

	/** Drags across the view from fromX to toX, then holds still for holdMs before letting go. */
	private void drag(float fromX, float toX, long holdMs) {
		// Five moves 10 ms apart, then a last move at the same spot holdMs later. With a hold of
		// 500 the tracker sees the finger stop, so the release carries no fling speed.
		long t = SystemClock.uptimeMillis();
		float y = pages.getHeight() / 2f;
		send(t, t, MotionEvent.ACTION_DOWN, fromX, y);
		for (int i = 1; i <= 5; i++) {
			send(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y);
		}
		send(t, t + 50 + holdMs, MotionEvent.ACTION_MOVE, toX, y);
		send(t, t + 60 + holdMs, MotionEvent.ACTION_UP, toX, y);
		settle();
	}

	private void send(long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		pages.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void guideShowsOnePagePerImageWithDots() {
		assertEquals(3, pages.getChildCount());
		assertEquals(0, current());
		for (int page = 0; page < 3; page++) {
			ViewGroup balls = (ViewGroup) pages.getChildAt(page).findViewById(R.id.linearlayout_ball);
			assertEquals(3, balls.getChildCount());
			for (int i = 0; i < 3; i++) {
				assertEquals(i == page ? R.drawable.page_ball_now : R.drawable.page_ball,
						shadowOf(balls.getChildAt(i).getBackground()).getCreatedFromResId());
			}
		}
		assertEquals("true", JFTools.getStringFromPre(guide, "PhoneGap", "helpFlag"));
	}

	@Test
	public void failedImageStillLeavesTheButtonOnTheLastPage() throws Exception {
		// Drops the second image from the shared model, so the new guide built from it has two
		// pages, still with the button and two dots on its last one.
		DataModel.sharedInstance(guide).image_Bitmaps[1] = null;
		ViewGroup shown = (ViewGroup) SplashActivityTest.start(new Intent(guide, GuideActivity.class))
				.findViewById(R.id.myView);
		assertEquals(2, shown.getChildCount());
		assertNotNull(shown.getChildAt(1).findViewById(R.id.btn_guide));
		assertEquals(2, ((ViewGroup) shown.getChildAt(1).findViewById(R.id.linearlayout_ball)).getChildCount());
	}

	@Test
	public void swipesTurnPagesAndStopAtTheEnds() {
		int width = pages.getWidth();
		// On a width w, 0.9w to 0.1w is a -0.8 drag, past the one-third mark, so page 1 comes in.
		drag(width * 0.9f, width * 0.1f, 0);
		assertEquals(1, current());
		assertEquals(List.of(1), heard);
		// A short drag, held still, settles back.
		drag(width * 0.5f, width * 0.6f, 500);
		assertEquals(1, current());
		// A short quick flick turns too.
		drag(width * 0.5f, width * 0.6f, 0);
		assertEquals(0, current());
		// No wrap at the first page.
		drag(width * 0.1f, width * 0.9f, 0);
		assertEquals(0, current());
		pages.setIsNeedCirculate(true);
		drag(width * 0.1f, width * 0.9f, 0);
		assertEquals(2, current());
		// Only the three completed turns are heard.
		assertEquals(List.of(1, 0, 2), heard);
	}

	@Test
	public void lastPageButtonPlaysSoundAndOpensMainScreen() {
		int width = pages.getWidth();
		drag(width * 0.9f, width * 0.1f, 0);
		drag(width * 0.9f, width * 0.1f, 0);
		assertEquals(2, current());
		View button = pages.getChildAt(2).findViewById(R.id.btn_guide);
		long t = SystemClock.uptimeMillis();
		float x = button.getLeft() + button.getWidth() / 2f;
		float y = button.getTop() + button.getHeight() / 2f;
		send(t, t, MotionEvent.ACTION_DOWN, x, y);
		send(t, t + 50, MotionEvent.ACTION_UP, x, y);
		// Runs the queued click handling before checking the player and the activity state.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, players.size());
		assertEquals(AudioManager.STREAM_NOTIFICATION, players.get(0).getTheAudioStreamType());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertTrue(guide.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.from_right_up, shadowOf(guide).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.from_left_down, shadowOf(guide).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void mutedNotificationStreamPlaysNothing() {
		setNotificationVolume(0);
		// Clicks the last page's button directly, with no turn needed; at volume 0 no player is
		// created, yet the guide still finishes.
		pages.getChildAt(2).findViewById(R.id.btn_guide).performClick();
		assertTrue(players.isEmpty());
		assertTrue(guide.isFinishing());
	}
}
