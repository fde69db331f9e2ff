/*
 * Fragment that shows a grid of JingLuo records from JingluoService.findAllXingjing and opens a
 * detail screen for the tapped record. A button opens a search screen. onCreate allocates the list
 * once; each onCreateView clears and refills that same list, wraps it in a new adapter and wires
 * the click handlers. The item handler reads the list by grid position, so the list must stay the
 * adapter's backing data and change only together with it.
 */
package com.bridera.jingluoys.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.bridera.jingluoys.activity.JingLuoDetailActivity;
import com.bridera.jingluoys.activity.XueweiSearchActivity;
import com.bridera.jingluoys.adapter.JingLuosAdapter;
import com.bridera.jingluoys.dbservice.JingluoService;
import com.bridera.jingluoys.domian.JingLuo;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

public class JingLuoFragment extends Fragment {

	private GridView xingjingGridView;
	
	private JingLuosAdapter xingjingAdapter;
	/**
	 * Backs both the adapter and the item click handler; grid positions index straight into it.
	 */
	private List<JingLuo> xingjing_list;
	
	private JingluoService jingluoService;
	
	private SharedPreferences setting;
	
	private ImageButton searchButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		
		// Created once per fragment instance, so it survives view recreation and is reused by
		// every onCreateView.
		xingjing_list = new ArrayList<JingLuo>();
		
		jingluoService = new JingluoService(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_jingluo, container, false);

		searchButton = (ImageButton) view.findViewById(R.id.fragment_main_button_search);
		
		xingjingGridView = (GridView)view.findViewById(R.id.fragment_main_gridview);
		
		jingluoService = new JingluoService(getActivity());
		
		// Clearing first keeps a rebuilt view, for example after returning from the back stack,
		// from showing every record twice.
		xingjing_list.clear();
		xingjing_list.addAll(jingluoService.findAllXingjing());
		xingjingAdapter = new JingLuosAdapter(getActivity(), xingjing_list);
		xingjingGridView.setAdapter(xingjingAdapter);
		
		xingjingGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(getActivity(), JingLuoDetailActivity.class);
				// Only the name is passed on, under the jingluo_name key; the record's id is not
				// sent to the detail screen.
				intent.putExtra("jingluo_name", xingjing_list.get(position).getName());
				startActivity(intent);
			}
			
		});
		
		searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), XueweiSearchActivity.class);
				startActivity(intent);
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
