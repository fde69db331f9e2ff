/*
 * Shows one acupoint's details, loaded by the ID in the launching Intent, and links to its diagram
 * screen and to its note screen. onCreate queries JingluoService once, fills the name, meridian
 * and position text, and wires the three buttons. onResume runs after onCreate and on every return
 * to this screen, querying the same id again into a second list, so the note area always reflects
 * the current data. Only the first row of each query result is read, so the query must return at
 * least one row. showAssess fills the note text and makes the note title, text area and image all
 * open the note screen.
 */
package com.bridera.jingluo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridera.jingluo.dbservice.JingluoService;
import com.bridera.jingluo.domian.Xuewei;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

//穴位详情
public class XueweiDetailActivity extends SwipeToDismissBaseActivity {	

	
	/**
	 * Shows the note text; filled only by showAssess.
	 */
	TextView assess_tv;
	
	ImageView bemo_img;
	TextView bemo_title;
	/**
	 * Point ID read once in onCreate and reused by every onResume query.
	 */
	int id;
	LinearLayout bemo_lin2;
	/**
	 * xuewei_list comes from onCreate and supplies the header text and the values passed on
	 * clicks; xuewei_list2 is re-queried in each onResume and drives only the note area.
	 */
	public List<Xuewei> xuewei_list,xuewei_list2;
	public JingluoService jingluoService;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuewei_detail);
		Intent intent=getIntent();
		// Falls back to ID 1 when the extra is missing.
		id = intent.getIntExtra("xuewei_ID", 1);
		// 穴位图解按钮
		ImageButton tujie=(ImageButton) findViewById(R.id.tujie);
		//穴位名称
		TextView xuewei_detail_title=(TextView) findViewById(R.id.xuewei_detail_title);
		//穴位所属经络
		TextView xuewei_jingluo_tv=(TextView) findViewById(R.id.xuewei_jingluo_tv);
		//穴位位置
		TextView xuewei_postion_tv=(TextView) findViewById(R.id.xuewei_postion_tv);
		//穴位点评内容
		assess_tv=(TextView) findViewById(R.id.assess_tv);
		//添加穴位点评
		ImageButton assess=(ImageButton) findViewById(R.id.add_assess);
		bemo_title = (TextView) findViewById(R.id.bemo_title);
		bemo_img = (ImageView) findViewById(R.id.bemo_img);
		bemo_lin2 = (LinearLayout) findViewById(R.id.bemo_lin2);
		//返回按钮
		ImageButton button_back = (ImageButton) findViewById(R.id.button_back);
		
		xuewei_list= new ArrayList<Xuewei>();
		jingluoService=new JingluoService(XueweiDetailActivity.this);
		xuewei_list = jingluoService.findXueWeidetailByID(id);
		// get(0) throws IndexOutOfBoundsException if the query found no row.
		String oname=xuewei_list.get(0).getOname();
		// Keeps the text after the first ")", so "(3)ABC" becomes "ABC"; with no ")", indexOf
		// gives -1, the start becomes 0 and the whole string is kept.
		String name = oname.substring(oname.indexOf(")")+1,oname.length());
		xuewei_detail_title.setText(name);
		xuewei_jingluo_tv.setText("[经络] " + xuewei_list.get(0).getName());
		xuewei_postion_tv.setText(xuewei_list.get(0).getIntroduce());
		// 返回按钮
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				XueweiDetailActivity.this.finish();
			}
		});
		tujie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(XueweiDetailActivity.this,
						XueweiTuJieActivity.class);
				// Type and order select the diagram row; the diagram screen subtracts one from the
				// order before querying.
				intent.putExtra("xuewei_type", xuewei_list.get(0).getType());
				intent.putExtra("xuewei_order", xuewei_list.get(0).getOrders());
				// The full name is passed, and the diagram screen strips the prefix itself.
				intent.putExtra("xuewei_name", xuewei_list.get(0).getOname());
				Log.e("msgs", "xuewei_type=="+xuewei_list.get(0).getType());
				Log.e("msgs", "xuewei_order=="+xuewei_list.get(0).getOrders());
				Log.e("msgs", "xuewei_name=="+xuewei_list.get(0).getOname());
				
				startActivity(intent);
			}
		});
		//添加穴位点评
		assess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(XueweiDetailActivity.this,AssessActivity.class);
				// The note screen is keyed by the row's own ID, not by the Intent extra.
				intent.putExtra("xuewei_id", xuewei_list.get(0).getId());
				startActivity(intent);
			}
		});
	
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// A fresh query on every resume picks up note content that changed while another screen
		// was on top.
		xuewei_list2 = new ArrayList<Xuewei>();
		jingluoService = new JingluoService(XueweiDetailActivity.this);
		xuewei_list2 = jingluoService.findXueWeidetailByID(id);
		
		
		// 当bemo为空时
			if (xuewei_list2.get(0).getContent() == null
					|| xuewei_list2.get(0).getContent().equals("")) {
				// INVISIBLE hides the views but keeps their layout space, unlike GONE.
				bemo_title.setVisibility(View.INVISIBLE);
				bemo_img.setVisibility(View.INVISIBLE);
				bemo_lin2.setVisibility(View.INVISIBLE);

			} 
			else if ((!xuewei_list2.get(0).getContent()
					.equals(""))
					&& xuewei_list2.get(0)
							.getImagename() == null
					|| "".equals(xuewei_list2.get(0).getImagename())) {

				// Note text without an image name: the image stays hidden while the title and text
				// show.
				bemo_title.setVisibility(View.VISIBLE);
				bemo_img.setVisibility(View.INVISIBLE);
				bemo_lin2.setVisibility(View.VISIBLE);
				showAssess();

			} else {
				// Note text and image name both present, so all three views show.
				bemo_title.setVisibility(View.VISIBLE);
				bemo_img.setVisibility(View.VISIBLE);
				bemo_lin2.setVisibility(View.VISIBLE);
				showAssess();
			}
		
		
	}

	/**
	 * Called from onResume only when note content is present; each call replaces the earlier
	 * listeners, because setOnClickListener keeps just one listener per view.
	 */
	public void showAssess() {
		// 数据
		assess_tv.setText(xuewei_list2.get(0).getContent());
		// 监听事件
		bemo_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(XueweiDetailActivity.this,AssessActivity.class);
				// Uses the onCreate list; both lists come from the same id query.
				intent.putExtra("xuewei_id", xuewei_list.get(0).getId());
				startActivity(intent);
			}
		});
		
		// 点评内容
		bemo_lin2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(XueweiDetailActivity.this,AssessActivity.class);
				intent.putExtra("xuewei_id", xuewei_list.get(0).getId());
				startActivity(intent);
			}
		});
		// 点评图片
		bemo_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(XueweiDetailActivity.this,AssessActivity.class);
				intent.putExtra("xuewei_id", xuewei_list.get(0).getId());
				startActivity(intent);
			}
		});
		
		
		
	}

	
}
