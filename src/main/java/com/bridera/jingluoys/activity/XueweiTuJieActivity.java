/*
 * Shows one acupoint diagram and its title. onCreate reads the point type, order and display name
 * from the launching Intent and fetches the diagram record through JingluoService. It finds the
 * record's image name in simg and shows the drawable at the same position in img. click only
 * closes the screen.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridera.jingluoys.dbservice.JingluoService;
import com.bridera.jingluoys.domian.XueweiTu;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 穴位图解
 * 
 */
public class XueweiTuJieActivity extends Activity {

	private List<XueweiTu> xueweitu_list;
	private JingluoService jingluoService;
	private int type;
	private int orders;
	private int index = 0;
	/**
	 * simg and img are parallel arrays: the name at index i matches drawable img[i], so both must
	 * keep the same order and length.
	 */
	private String[] simg = { "dcjxx", "djst", "djt", "djtb", "dms", "dmtb",
			"dmx", "fjxx", "gjs", "gjt", "gjx", "pgjs", "pgjtb", "pgjx",
			"pjs", "pjst", "pjx", "pjxd", "rm", "sjjst", "sjjtb", "sjst",
			"sjxt", "wjst", "wjtb", "wjxt", "xbjxx", "xcjtb", "xcjxt", "xcst",
			"xjxx" };
	private int[] img = { R.drawable.dcjxx, R.drawable.djst, R.drawable.djt,
			R.drawable.djtb, R.drawable.dms, R.drawable.dmtb, R.drawable.dmx,
			R.drawable.fjxx, R.drawable.gjs, R.drawable.gjt, R.drawable.gjx,
			R.drawable.pgjs, R.drawable.pgjtb, R.drawable.pgjx,
			R.drawable.pjs, R.drawable.pjst, R.drawable.pjx, R.drawable.pjxd,
			R.drawable.rm, R.drawable.sjjst, R.drawable.sjjtb,
			R.drawable.sjst, R.drawable.sjxt, R.drawable.wjst,
			R.drawable.wjtb, R.drawable.wjxt, R.drawable.xbjxx,
			R.drawable.xcjtb, R.drawable.xcjxt, R.drawable.xcst,
			R.drawable.xjxx };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuewei_tu_jie);
		
		Intent intent = getIntent();
		type = intent.getIntExtra("xuewei_type", 0);
		orders = intent.getIntExtra("xuewei_order", 0);
		String name = intent.getStringExtra("xuewei_name");
		// Keeps the text after the first ")", e.g. "(3)合谷" becomes "合谷"; a name with no ")" is
		// kept whole, because indexOf returns -1. The xuewei_name extra must be present.
		String title = name.substring(name.indexOf(")") + 1, name.length());

		ImageView show = (ImageView) findViewById(R.id.tup_show);
		TextView title_tv = (TextView) findViewById(R.id.xuewei_detail_title);
		xueweitu_list = new ArrayList<XueweiTu>();
		jingluoService = new JingluoService(this);
		// The service receives orders - 1, e.g. order 3 is looked up as 2. Only the first record
		// is used, so the result must not be empty.
		xueweitu_list = jingluoService.findXueweiTuByOrders(type, orders - 1);
		String imageName = xueweitu_list.get(0).getImagenames();
		// The loop keeps the last match; with no match, index stays 0 and the first drawable is
		// shown.
		for (int i = 0; i < simg.length; i++) {
			if (simg[i].equals(imageName)) {
				index = i;
			}
		}
		show.setImageDrawable(getResources().getDrawable(img[index]));
		title_tv.setText(title);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		}
	}
}
