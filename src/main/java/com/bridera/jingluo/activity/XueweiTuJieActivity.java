/*
 * Shows the diagram image for one acupoint, chosen by the type and order extras. onCreate queries
 * JingluoService with the order minus one and reads the image key from the first row. It then
 * finds that key's position in simg and shows the drawable at the same position in img. The title
 * is the passed name with everything up to the first ")" removed.
 */
package com.bridera.jingluo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridera.jingluo.dbservice.JingluoService;
import com.bridera.jingluoys.domian.XueweiTu;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

public class XueweiTuJieActivity extends SwipeToDismissBaseActivity {

	public List<XueweiTu> xuewei_list;
	public JingluoService jingluoService;
	/**
	 * Stays 0 when no key matches, so the first image is shown.
	 */
	int index = 0;

	/**
	 * Parallel to img: entry i here names drawable img[i]. Both arrays hold 31 entries, so a new
	 * image must be added to both at the same position.
	 */
	String[] simg = { "dcjxx", "djst", "djt", "djtb", "dms", "dmtb", "dmx", "fjxx", "gjs", "gjt", "gjx", "pgjs", "pgjtb", 
			"pgjx", "pjs", "pjst", "pjx", "pjxd", "rm", "sjjst", "sjjtb", "sjst", "sjxt", 
			"wjst", "wjtb", "wjxt", "xbjxx", "xcjtb", "xcjxt", "xcst", "xjxx",};
	
	int[] img = { R.drawable.dcjxx, R.drawable.djst, R.drawable.djt,R.drawable.djtb, R.drawable.dms, R.drawable.dmtb, R.drawable.dmx, 
			R.drawable.fjxx, R.drawable.gjs, R.drawable.gjt, R.drawable.gjx, R.drawable.pgjs, R.drawable.pgjtb, R.drawable.pgjx, 
			R.drawable.pjs, R.drawable.pjst, R.drawable.pjx, R.drawable.pjxd, R.drawable.rm, R.drawable.sjjst, R.drawable.sjjtb,
			R.drawable.sjst, R.drawable.sjxt, R.drawable.wjst, R.drawable.wjtb, R.drawable.wjxt, R.drawable.xbjxx, R.drawable.xcjtb,
			R.drawable.xcjxt, R.drawable.xcst, R.drawable.xjxx,};
	int type;
	int orders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuewei_tu_jie);
		// 取出穴位标号
		Intent intent = getIntent();
		// Both extras default to 0 when absent.
		type = intent.getIntExtra("xuewei_type", 0);
		orders = intent.getIntExtra("xuewei_order", 0);
		String oname=intent.getStringExtra("xuewei_name");
		// Requires the xuewei_name extra; a missing name makes oname null and this call throws.
		String name = oname.substring(oname.indexOf(")")+1,oname.length());
		// 组件
		ImageView tup_show = (ImageView) findViewById(R.id.tup_show);// 穴位图
		ImageButton button_back = (ImageButton) findViewById(R.id.button_back);
		TextView xuewei_detail_title = (TextView) findViewById(R.id.xuewei_detail_title);

		xuewei_list = new ArrayList<XueweiTu>();
		Log.e("msgs", "type=="+type);
		Log.e("msgs", "orders=="+orders);
		Log.e("msgs", "Oname=="+oname);
		jingluoService = new JingluoService(XueweiTuJieActivity.this);
		// The order is reduced by one before querying, so order 5 queries 4.
		xuewei_list = jingluoService.findXueweiTuByOrders(type, orders-1);
		String image_name = xuewei_list.get(0).getImagename();
		// This key drives the image lookup; image_name is only logged.
		String img_names = xuewei_list.get(0).getImagenames();
		// 输出
		Log.e("msgs", "xuewei_name==" + image_name);
		Log.e("msgs", "img_names==" + img_names);
		// 查找图名对应的图片下标
		for (int i = 0; i < simg.length; i++) {
			if (simg[i].equals(img_names)) {
				index = i;
			}
		}
		// 设置图片及名称
		tup_show.setImageDrawable(getResources().getDrawable(img[index]));
		xuewei_detail_title.setText(name);

		// 返回按钮
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				XueweiTuJieActivity.this.finish();
			}
		});
	}

}
