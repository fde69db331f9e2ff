/*
 * Shows the diagram of the chosen meridian. onResume loads its record through findZongsuByID, then
 * showImageView finds that record's letter in simg and displays the drawable at the same index in
 * img. Tapping the image opens ImageShowActivity with that index, so the index field ties the two
 * steps together.
 */
package com.bridera.jingluo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridera.jingluo.activity.ImageShowActivity;
import com.bridera.jingluo.activity.MainDetailActivity;
import com.bridera.jingluo.dbservice.JingluoService;
import com.bridera.jingluo.domian.Xinjing;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

public class MaintujieFragment extends Fragment {

	private MainDetailActivity activity;

	int id;
	String title_name;

	public List<Xinjing> xingjing_list;
	public JingluoService jingluoService;

	ImageView img_show;

	/**
	 * Stays 0 when no letter matches, which shows the first drawable; if a later resume finds no
	 * match, it keeps the previous match.
	 */
	int index = 0;
	

	/**
	 * simg and img are parallel arrays of 14 entries: the letter at position i names the drawable
	 * at position i, so an entry added to one must be added to the other at the same position.
	 */
	String[] simg = { "dj", "xcj", "sj", "dmj", "rmj", "sjj", "pgj", "xj","pj", "dcj", "wj", "xbj", "gj", "fj" };
	
	int[] img = { R.drawable.dj, R.drawable.xcj, R.drawable.sj, R.drawable.dmj, R.drawable.rmj, R.drawable.sjj,
			R.drawable.pgj, R.drawable.xj,R.drawable.pj, R.drawable.dcj, R.drawable.wj, R.drawable.xbj, R.drawable.gj,
			R.drawable.fj };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainDetailActivity) getActivity();
		Intent intent = activity.getIntent();
		id = intent.getIntExtra("xinjing_ID", 1);
		title_name = intent.getStringExtra("xinjing_name");
		
		Log.e("msgs", "xinjing_ID的ID:"+id);
		Log.e("msgs", "xinjing_ID的name:"+title_name);

		xingjing_list = new ArrayList<Xinjing>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tujie, null);
		ImageButton button_back=(ImageButton) view.findViewById(R.id.button_back);
		
		TextView tujie_title=(TextView) view.findViewById(R.id.tujie_title);
		img_show=(ImageView) view.findViewById(R.id.img_show);
		tujie_title.setText(title_name);
		
		img_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(activity, ImageShowActivity.class);
				// Sent as set by the most recent showImageView.
				intent.putExtra("photo_index", index);
				startActivity(intent);
				
			}
		});
		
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
		xingjing_list.addAll(jingluoService.findZongsuByID(id));

		showImageView();

	}
	
	public void showImageView(){
		// Assumes at least one record; an empty result throws at get(0).
		String img_name=xingjing_list.get(0).getLetter();
		
		// Linear search without a break; for letter "sj" it sets index 2, which gives
		// R.drawable.sj.
		for(int i=0;i<simg.length;i++){
			if(simg[i].equals(img_name)){
				index=i;
			}
		}
		img_show.setImageDrawable(getResources().getDrawable(img[index]));
		
	}

}
