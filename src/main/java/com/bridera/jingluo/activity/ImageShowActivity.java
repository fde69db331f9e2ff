/*
 * Displays one bundled drawable in a zoomable GestureImageView, picked by the "photo_index" intent
 * extra, with a back button that simply finishes the activity.
 */
package com.bridera.jingluo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.lanhe.jingluoys.R;
import com.polites.android.GestureImageView;
import com.slidingmenu.lib.SlidingMenu;

public class ImageShowActivity extends SwipeToDismissBaseActivity {
	int index;
	String[] simg = { "dj", "xcj", "sj", "dmj", "rmj", "sjj", "pgj", "xj",
			"pj", "dcj", "wj", "xbj", "gj", "fj", "searchtable" };
	/**
	 * Drawables looked up by photo_index; it has 15 entries, so valid indexes are 0 to 14 and any
	 * other value throws ArrayIndexOutOfBoundsException in onCreate.
	 */
	int[] img = { R.drawable.dj, R.drawable.xcj, R.drawable.sj,
			R.drawable.dmj, R.drawable.rmj, R.drawable.sjj, R.drawable.pgj,
			R.drawable.xj, R.drawable.pj, R.drawable.dcj, R.drawable.wj,
			R.drawable.xbj, R.drawable.gj, R.drawable.fj, R.drawable.searchtable };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photoshow);

		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// A missing extra falls back to 0, the first drawable.
		index = getIntent().getIntExtra("photo_index", 0);

		ImageButton img_back = (ImageButton) findViewById(R.id.img_back);

		GestureImageView imageView = (GestureImageView) findViewById(R.id.image);
		imageView.setImageDrawable(getResources().getDrawable(img[index]));

		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
