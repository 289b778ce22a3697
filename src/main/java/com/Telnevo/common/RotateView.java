/*
 * Stacks all child pages over the whole area and shows one, or two during a turn. While a turn
 * runs, offset moves between 0 and ±1, and drawChild uses a Camera to rotate each shown page about
 * the edge the two pages share. Touch tracking tells taps from drags and turns drag distance into
 * offset. On release, turn() either finishes or cancels the move, and the listener hears the new
 * index when a turn lands.
 */
package com.Telnevo.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds pages over its whole area and shows the current one. A horizontal swipe, or
 * rorateToNext()/rorateToPre(), turns to the next or previous page like the sides of a cube.
 */
public class RotateView extends ViewGroup {

	/**
	 * Receives the new current index after a turn lands on another page; a turn that settles back
	 * on the same page does not call it.
	 */
	public interface RotateViewListener {
		void getRorateCurrentView(int item);
	}

	private static final int TURN_DURATION = 400;

	private final Camera camera = new Camera();
	private final Matrix matrix = new Matrix();
	private final int touchSlop;
	private final int minFlingVelocity;
	private RotateViewListener listener;
	/**
	 * Degrees about the Y axis for a page one full width off centre; a page halfway across turns
	 * half as far.
	 */
	private int roateAngle = 90;
	private boolean isNeedCirculate = false;
	/** Index of the page shown when no turn is running. */
	private int current = 0;
	/** Progress of the running turn in page widths: below 0 towards the next page, above 0 towards the previous. */
	private float offset = 0;
	private ValueAnimator animator;
	private VelocityTracker velocityTracker;
	private float downX;
	private boolean isDragging = false;

	public RotateView(Context context) {
		this(context, null);
	}

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
	}

	public void setRotateViewListener(RotateViewListener listener) {
		this.listener = listener;
	}

	public void setRoateAngle(int angle) {
		roateAngle = angle;
	}

	public void setIsNeedCirculate(boolean isNeedCirculate) {
		this.isNeedCirculate = isNeedCirculate;
	}

	/**
	 * Ending a running turn first makes current final, so the step is taken from the page that
	 * turn lands on.
	 */
	public void rorateToNext() {
		endTurn();
		if (hasPage(1)) {
			turn(1);
		}
	}

	public void rorateToPre() {
		endTurn();
		if (hasPage(-1)) {
			turn(-1);
		}
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		showPages();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taps go on to the page; a horizontal drag is taken over here.
		track(ev);
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		if (isDragging) {
			// Drag distance in page widths, negative when the finger moves left; for example, on a
			// 1000 px view, 900 to 100 gives -0.8.
			float dx = (ev.getX() - downX) / getWidth();
			// No drag past the first or last page unless the pages circulate.
			offset = hasPage(dx < 0 ? 1 : -1) ? Math.max(-1, Math.min(1, dx)) : 0;
			showPages();
		}
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isDragging) {
			isDragging = false;
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// A fling only counts when it is fast and goes the same way as the drag, for example
			// offset 0.1 with positive velocity.
			boolean isFling = Math.abs(velocity) > minFlingVelocity && velocity * offset > 0;
			// Cancel always settles back. An up turns past a third of a width or on a fling, so
			// 500 to 600 on 1000 px turns only when flung.
			boolean isTurn = action == MotionEvent.ACTION_UP
					&& (Math.abs(offset) > 1 / 3f || isFling);
			if (offset != 0) {
				turn(isTurn ? (offset < 0 ? 1 : -1) : 0);
			}
		}
		return true;
	}

	private void track(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			velocityTracker.clear();
			// A new touch snaps any running turn to its end, so the drag starts from a settled
			// page.
			endTurn();
			downX = ev.getX();
			isDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !isDragging
				&& Math.abs(ev.getX() - downX) > touchSlop) {
			isDragging = true;
		}
		velocityTracker.addMovement(ev);
	}

	/** True when a page lies step (1 next, -1 previous) away from the current one. */
	private boolean hasPage(int step) {
		int count = getChildCount();
		return isNeedCirculate ? count > 1 : current + step >= 0 && current + step < count;
	}

	private int pageIndex(int step) {
		int count = getChildCount();
		// Adding count keeps the result non-negative for step -1: current 0 of 3 pages gives 2.
		return (current + step + count) % count;
	}

	/** Animates to the page step away (0 settles back on the current page). */
	private void turn(final int step) {
		// Runs offset to -step: 1 ends at -1 with the next page centred, -1 ends at 1, and 0 goes
		// back to 0.
		animator = ValueAnimator.ofFloat(offset, -step);
		animator.setDuration(TURN_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				showPages();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Clearing animator keeps endTurn off a finished turn; offset resets before
				// current moves.
				animator = null;
				offset = 0;
				current = pageIndex(step);
				showPages();
				if (step != 0 && listener != null) {
					listener.getRorateCurrentView(current);
				}
			}
		});
		animator.start();
	}

	/** Brings a running turn to its end at once. */
	private void endTurn() {
		if (animator != null) {
			animator.end();
		}
	}

	/** Shows the current page and, during a turn, the page it turns to; hides the rest. */
	private void showPages() {
		int other = offset < 0 ? pageIndex(1) : offset > 0 ? pageIndex(-1) : current;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == current || i == other ? VISIBLE : INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Position across the screen in page widths: 0 centred, -1 left, 1 right.
		float position = indexOfChild(child) == current ? offset : offset < 0 ? offset + 1 : offset - 1;
		if (position == 0) {
			return super.drawChild(canvas, child, drawingTime);
		}
		// Turn about the edge the two pages share.
		float pivotX = position < 0 ? getWidth() : 0;
		float pivotY = getHeight() / 2f;
		camera.save();
		// For example, position -0.4 with angle 90 rotates by -36 degrees.
		camera.rotateY(position * roateAngle);
		camera.getMatrix(matrix);
		camera.restore();
		// The rotation happens about the pivot, then the page is slid by position widths to its
		// place beside the other page.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX + position * getWidth(), pivotY);
		canvas.save();
		canvas.concat(matrix);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return result;
	}
}
