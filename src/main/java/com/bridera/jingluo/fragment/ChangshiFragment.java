/*
 * Shows six topic buttons. Each opens ChangShiExplainActivity with a fixed "ID" extra: cun 1, anmo
 * 2, fufei 3, guasha 4, baguan 5, zongjie 6. The listeners differ only in that number, so the
 * mapping from button to topic lives entirely in these literals.
 */
package com.bridera.jingluo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridera.jingluoys.activity.ChangShiExplainActivity;
import com.bridera.jingluo.activity.MainActivity;
import com.lanhe.jingluoys.R;

public class ChangshiFragment extends Fragment {
	
	private MainActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be MainActivity; any other host throws ClassCastException.
		// The listeners use this field as the Intent context.
		activity = (MainActivity) getActivity();
	
	}
	
	
	 @Override  
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	            Bundle savedInstanceState) {  
		  // attachToRoot is false because the fragment manager adds the returned view to the
		  // container itself.
		  View view = inflater.inflate(R.layout.activity_changshi,container, false);
		  
		  Button cun=(Button) view.findViewById(R.id.cun);
		  Button anmo=(Button) view.findViewById(R.id.anmo);
		  Button fufei=(Button) view.findViewById(R.id.fufei);
		  Button guasha=(Button) view.findViewById(R.id.guasha);
		  Button baguan=(Button) view.findViewById(R.id.baguan);
		  Button zongjie=(Button) view.findViewById(R.id.zongjie);
		  
		  
		  // Each click starts a new activity; the "ID" value is the only data
		  // ChangShiExplainActivity receives from here.
		  cun.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(activity,ChangShiExplainActivity.class);
					// 1 for cun; the listeners that follow count up to 6 in the order they are
					// wired here.
					intent.putExtra("ID", 1);
					startActivity(intent);
				
				}
			});
		  
		  
		  anmo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(activity,ChangShiExplainActivity.class);
					intent.putExtra("ID", 2);
					startActivity(intent);
				
				}
			});
		  
		  
		  fufei.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(activity,ChangShiExplainActivity.class);
					intent.putExtra("ID", 3);
					startActivity(intent);
				
				}
			});
		  
		  
		  guasha.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(activity,ChangShiExplainActivity.class);
					intent.putExtra("ID", 4);
					startActivity(intent);
				
				}
			});
		  
		  
		  baguan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(activity,ChangShiExplainActivity.class);
					intent.putExtra("ID", 5);
					startActivity(intent);
				
				}
			});
		  
		  
		  zongjie.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(activity,ChangShiExplainActivity.class);
					intent.putExtra("ID", 6);
					startActivity(intent);
				
				}
			});
		  
		  
		 return view;  
		
		
	}  
	
}
