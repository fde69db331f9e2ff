package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanhe.jingluoys.R;

/**
 * A plain Activity like the screens beside it; this screen only adds the image tap and the
 * back button.
 */
public class ShuchaActivity extends Activity{

	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_sucha);
		ImageView img_sucha_show = (ImageView) findViewById(R.id.img_sucha_show);
		img_sucha_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShuchaActivity.this,ImageShowActivity.class);
				// The viewer always receives the fixed index 14 under the "photo_index" key.
				intent.putExtra("photo_index", 14);
				ShuchaActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * Public and taking a View so it can act as a layout onClick handler; only button_back reacts.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}
}
