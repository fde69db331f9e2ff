/*
 * Menu for the yin/yang deficiency section; click routes each button by view id. The back button
 * finishes the screen. The two test buttons open YingYangTestActivity with is_ying true or false.
 * The four explanation buttons open YingYangExplainActivity with a title and the text of a string
 * resource.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanhe.jingluoys.R;

public class YingYangMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ying_yang_main);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		// is_ying picks which question set, title and result wording the test screen uses.
		case R.id.ying_test: {
			Intent intent = new Intent(this, YingYangTestActivity.class);
			intent.putExtra("is_ying", true);
			startActivity(intent);
		}
			break;
		case R.id.yang_test: {
			Intent intent = new Intent(this, YingYangTestActivity.class);
			intent.putExtra("is_ying", false);
			startActivity(intent);
		}
			break;
		// The explain screen receives finished text rather than a resource id, so each case
		// resolves its string here.
		case R.id.ying_yang_explain: {
			Intent intent = new Intent(this, YingYangExplainActivity.class);
			intent.putExtra("title", "阴阳虚定义");
			intent.putExtra("content", getString(R.string.ying_yang_explain));
			startActivity(intent);
		}
			break;
		case R.id.ying_conditioning: {
			Intent intent = new Intent(this, YingYangExplainActivity.class);
			intent.putExtra("title", "调理阴虚");
			intent.putExtra("content", getString(R.string.ying_conditioning));
			startActivity(intent);
		}
			break;
		case R.id.yang_conditioning: {
			Intent intent = new Intent(this, YingYangExplainActivity.class);
			intent.putExtra("title", "调理阳虚");
			intent.putExtra("content", getString(R.string.yang_conditioning));
			startActivity(intent);
		}
			break;
		case R.id.ying_yang_conditioning: {
			Intent intent = new Intent(this, YingYangExplainActivity.class);
			intent.putExtra("title", "调理阴阳两虚");
			intent.putExtra("content",
					getString(R.string.ying_yang_conditioning));
			startActivity(intent);
		}
			break;

		}
	}

}
