/*
 * Shows the about-us screen, where the tail of one instruction string, from character 32 to its
 * end, is made into a blue, underlined link. Tapping that link opens an email composer addressed
 * to a fixed mailto address. The back button ids close the screen.
 */
package com.bridera.jingluo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.lanhe.jingluoys.R;

public class AboutUsActivity extends SwipeToDismissBaseActivity {

	TextView showtext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		showtext=(TextView) findViewById(R.id.about_us_instruction3);
		String longStr = getResources().getString(R.string.about_us_instruction3);
		// 从第32个字符起到末尾为可点击的邮箱链接
		SpannableString ss = new SpannableString(longStr);
		UnderlineSpan us = new UnderlineSpan();
		// All three spans cover the same range, starting at index 32 and running to the end of the
		// string, so the string resource must be at least 32 characters long.
		ss.setSpan(us, 32, longStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan fgcs = new ForegroundColorSpan(Color.BLUE);//设置前景色为蓝色

		ss.setSpan(fgcs, 32, longStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
		ClickableSpan clickspan = new ClickableSpan() {


			@Override
			public void onClick(View widget) {
				Uri uri = Uri.parse("mailto:contact@mail.example");
				// ACTION_SENDTO with a mailto URI asks the system for an email app, with the
				// recipient already filled in.
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
			}
		};
		ss.setSpan(clickspan, 32, longStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		showtext.setText(ss);//为textview设置超链接文本，实现局部点击
		// Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
		// the link would show but never fire.
		showtext.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Both back-button ids close the screen, and any other id is ignored.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.aboutus_button_back:
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu stays empty.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
