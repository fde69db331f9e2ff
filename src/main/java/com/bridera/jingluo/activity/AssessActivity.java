/*
 * Loads the stored text and image name of one acupoint, chosen by the "xuewei_id" extra, into an
 * edit box. On save, click writes the trimmed text back through JingluoService and closes the
 * screen. The image name read in onCreate decides which save call is used: assess_insert passes it
 * on, and assess_insert2 sends only id and content.
 */
package com.bridera.jingluo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bridera.jingluo.dbservice.JingluoService;
import com.bridera.jingluo.domian.Xuewei;
import com.lanhe.jingluoys.R;

import java.util.List;

/**
 * 穴位点评：编辑 xdsm 中 "xuewei_id" 那一行的点评内容。保存时已有点评图片的保留图片，
 * 没有图片的只存内容；内容清空即删去点评。
 */
public class AssessActivity extends SwipeToDismissBaseActivity {

	EditText assess_content;
	int id;
	String imagename;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assess);
		// Without the extra, id falls back to 1.
		id = getIntent().getIntExtra("xuewei_id", 1);
		assess_content = (EditText) findViewById(R.id.assess_content);

		List<Xuewei> xuewei_list = new JingluoService(this).findXueWeidetailByID(id);
		// When no row is found, the box stays empty and imagename stays null.
		if (xuewei_list.size() > 0) {
			imagename = xuewei_list.get(0).getImagename();
			assess_content.setText(xuewei_list.get(0).getContent());
		}
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.assess_save:
			String content = assess_content.getText().toString().trim();
			JingluoService jingluoService = new JingluoService(this);
			// A null or empty image name, including when no row was found, selects the save call
			// without an image.
			if (imagename == null || imagename.equals("")) {
				jingluoService.assess_insert2(id, content);
			} else {
				jingluoService.assess_insert(id, content, imagename);
			}
			// The service opened for saving is closed before the activity finishes.
			jingluoService.close();
			finish();
			break;
		default:
			break;
		}
	}

}
