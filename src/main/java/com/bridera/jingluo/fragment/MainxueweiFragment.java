/*
 * Lists the acupoints of the meridian whose id arrives in MainDetailActivity's intent, under a
 * header showing that meridian's detailName. onResume refills xuewei_list through findXueWeiByID
 * and xingjing_list through findZongsuByID, then showText sets the header from the first meridian
 * record. Tapping a row opens XueweiDetailActivity with that acupoint's id under "xuewei_ID".
 */
package com.bridera.jingluo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.jingluo.activity.MainDetailActivity;
import com.bridera.jingluo.activity.XueweiDetailActivity;
import com.bridera.jingluo.adapter.XueweiAdapter;
import com.bridera.jingluo.dbservice.JingluoService;
import com.bridera.jingluo.domian.Xinjing;
import com.bridera.jingluo.domian.Xuewei;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 腧穴信息界面
 */
public class MainxueweiFragment extends Fragment {
	
	 public JingluoService jingluoService;

	private MainDetailActivity activity;

	ListView xuewei_listview;
	
	/**
	 * The adapter holds this same list, so it is refilled in place rather than replaced.
	 */
	public List<Xuewei> xuewei_list;
	public List<Xinjing> xingjing_list;

	XueweiAdapter xueweiAdapter;
	
	TextView xuewei_title;

	int id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainDetailActivity) getActivity();

		// Defaults to 1 when the extra is absent.
		id=activity.getIntent().getIntExtra("xinjing_ID", 1);
		Log.e("msgs", "穴位接收到的数据："+id);
		xuewei_list = new ArrayList<Xuewei>();
		xingjing_list = new ArrayList<Xinjing>();
		jingluoService = new JingluoService(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_xuewei, null);
		xuewei_listview = (ListView) rootView.findViewById(R.id.fragment_xuewei_listview);
		xuewei_title=(TextView) rootView.findViewById(R.id.xuewei_title);
		// Created over the empty list; rows come from onResume.
		xueweiAdapter=new XueweiAdapter(activity, xuewei_list);
		xuewei_listview.setAdapter(xueweiAdapter);
		xuewei_listview.setOnItemClickListener(new ItemClickListener());
		
		
		
		ImageButton button_back=(ImageButton) rootView.findViewById(R.id.button_back);
		button_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		jingluoService=new JingluoService(getActivity());
		// Cleared first so repeated resumes do not append duplicate rows.
		xuewei_list.clear();
		xuewei_list.addAll(jingluoService.findXueWeiByID(id));
		
		jingluoService=new JingluoService(getActivity());
		xingjing_list.clear();
		xingjing_list.addAll(jingluoService.findZongsuByID(id));
		showText();
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
				long arg3) {
			
			// The row position indexes xuewei_list because it is the adapter's data.
			int ID=xuewei_list.get(postion).getId();
			Log.e("msgs", "ID:"+ID);
			
			Intent intent=new Intent(activity, XueweiDetailActivity.class);
			intent.putExtra("xuewei_ID", ID);
			startActivity(intent);
			
		}
		
	}
	
	public void showText(){
		// Reads only the first record; an empty result from findZongsuByID makes get(0) throw
		// IndexOutOfBoundsException.
		xuewei_title.setText(xingjing_list.get(0).getDetailName());
	}
}
