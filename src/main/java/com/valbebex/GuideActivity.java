/*
 * Builds the one-time guide: each non-null bitmap that SplashActivity loaded into DataModel
 * becomes a page in a RotateView. Each page carries a row of dots with its own dot highlighted.
 * Only the last page gets a button, which plays a sound and moves on to MainActivity. Building the
 * guide also stores the help flag that SplashActivity checks to skip this screen on later
 * launches.
 */
package com.valbebex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Telnevo.common.JFTools;
import com.Telnevo.common.RotateView;
import com.Telnevo.model.DataModel;

public class GuideActivity extends Activity implements
		RotateView.RotateViewListener {
	private int count;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		initComponent();
	}
	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	private void initComponent() {
		try {
			RotateView myView = (RotateView) findViewById(R.id.myView);
			myView.setRotateViewListener(this);
			int i = 0;
			// count is the number of non-null bitmaps, the pages that i runs over; the last page gets
			// the button even when a slot is null.
			count = 0;
			for (Bitmap bitmap : DataModel.sharedInstance(GuideActivity.this).image_Bitmaps) {
				if (bitmap != null) {
					count++;
				}
			}
			// Example: slots [a, null, b, c] give count 3. Then a, b and c get indexes 0, 1 and 2,
			// so c, at count - 1, gets the layout with the button, and each page shows three dots
			// with dot i lit.
			for (Bitmap bitmap : DataModel.sharedInstance(GuideActivity.this).image_Bitmaps) {
				if (bitmap != null) {
					View view;
					if (i != count - 1) {
						view = LayoutInflater.from(this).inflate(
								R.layout.guide_detail1, null);
						ImageView iv = (ImageView) view.findViewById(R.id.img);
						iv.setImageBitmap(bitmap);
					} else {
						view = LayoutInflater.from(this).inflate(
								R.layout.guide_detail2, null);
						ImageView iv = (ImageView) view.findViewById(R.id.img);
						iv.setImageBitmap(bitmap);
						Button btn_guide = (Button) view
								.findViewById(R.id.btn_guide);
						btn_guide.setOnClickListener(btn_guideOnClick);
					}
					LinearLayout layoutSelect = (LinearLayout) view
							.findViewById(R.id.linearlayout_ball);
					addSelectView(layoutSelect);
					changeSelect(layoutSelect, i);
					myView.addView(view);
					i++;
				}
			}

			myView.rorateToNext();
			myView.rorateToPre();
			myView.setRoateAngle(80);
			myView.setIsNeedCirculate(false);
			// The flag is written once the pages are built, not on button tap, so leaving the
			// guide any other way still skips it next launch. An exception earlier in this block
			// skips the write.
			JFTools.editPre(this, Constant.PRE_NAME, Constant.PRE_HELP_FLAG, "true");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void getRorateCurrentView(int item) {
	}

	/**
	 * 切换小球
	 */
	private void changeSelect(LinearLayout layoutSelect, int position) {
		// position must be less than the number of dots added, which is count.
		layoutSelect.getChildAt(position).setBackgroundResource(
				R.drawable.page_ball_now);
	}

	/**
	 * 增加选择小球
	 */
	private void addSelectView(LinearLayout layoutSelect) {
		// One dot per page; null slots get none.
		for (int i = 0; i < count; i++) {
			View view = new View(this);
			view.setBackgroundResource(R.drawable.page_ball);
			// The dot size of 17 by 16 and the left gap of 15 are scaled from dp to pixels.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(JFTools.getCalculateSize(this, 17), JFTools.getCalculateSize(this, 16));
			param.setMargins(JFTools.getCalculateSize(this, 15), 0, 0, 0);
			view.setLayoutParams(param);
			layoutSelect.addView(view);
		}
	}

	/**
	 * 去默认界面
	 */
	private void gotoDefault() {
		Intent intent = new Intent(GuideActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing here keeps the guide out of the back stack; the transition call after it
		// replaces the default animation.
		finish();
		overridePendingTransition(R.anim.from_right_up, R.anim.from_left_down);
	}

	/**
	 * 引导页的点击事件
	 */
	android.view.View.OnClickListener btn_guideOnClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The application context outlives this activity, which gotoDefault finishes
			// immediately afterwards.
			JFTools.playNotificationVoice(GuideActivity.this.getApplicationContext(), R.raw.bit_sound);
			gotoDefault();
		}
	};

}
