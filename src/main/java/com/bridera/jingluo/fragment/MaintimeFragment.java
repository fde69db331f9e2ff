/*
 * Shows the time period and introduction of the meridian chosen on the grid, taking its id and
 * title from MainDetailActivity's intent. onResume reloads the record through finddetaildateByID
 * before showText fills the three text views, so the views from onCreateView must already exist.
 */
package com.bridera.jingluo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridera.jingluo.activity.MainDetailActivity;
import com.bridera.jingluo.dbservice.JingluoService;
import com.bridera.jingluo.domian.Xinjing;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

public class MaintimeFragment extends Fragment {

	private MainDetailActivity activity;
	int id;
	String title_name;

	public List<Xinjing> xingjing_list;

	public JingluoService jingluoService;

	TextView time_title,time_jingluo_tv,time_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be MainDetailActivity, because the id and title come from the intent that
		// launched it.
		activity = (MainDetailActivity) getActivity();
		Intent intent = activity.getIntent();
		// Falls back to id 1 when the extra is absent.
		id= intent.getIntExtra("xinjing_ID", 1);
		title_name=intent.getStringExtra("xinjing_name");
		
		xingjing_list = new ArrayList<Xinjing>();

		jingluoService = new JingluoService(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the XML root's layout params are not applied against the
		// container.
		View view = inflater.inflate(R.layout.fragment_time, null);	
		
		time_title=(TextView) view.findViewById(R.id.time_title);
		time_jingluo_tv=(TextView) view.findViewById(R.id.time_jingluo_tv);
		time_tv=(TextView) view.findViewById(R.id.time_tv);
		
		ImageButton button_back=(ImageButton) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		jingluoService = new JingluoService(getActivity());
		xingjing_list.clear();
		xingjing_list.addAll(jingluoService.finddetaildateByID(id));
		
		showText();
		
	}
	
	public void showText(){
		
		time_title.setText(title_name);
		// Uses only the first record; an empty result makes get(0) throw
		// IndexOutOfBoundsException, so the query must return at least one row for this id.
		time_jingluo_tv.setText(xingjing_list.get(0).getTime());
		time_tv.setText(xingjing_list.get(0).getIntroduce());
	}

}
