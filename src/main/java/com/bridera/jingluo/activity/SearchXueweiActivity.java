/*
 * Live search for entries by name: every text change trims the input and calls findDesignOrder,
 * which queries JingluoService and either fills the list or shows the tv message. Tapping a result
 * opens XueweiDetailActivity with the chosen entry's id in the "xuewei_ID" extra.
 */
package com.bridera.jingluo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.jingluo.adapter.SearchAdapter;
import com.bridera.jingluo.dbservice.JingluoService;
import com.bridera.jingluo.domian.Xuewei;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

public class SearchXueweiActivity extends SwipeToDismissBaseActivity {

	EditText orderSearchInput;
	public JingluoService jingluoService;
	String search = "";
	private SearchAdapter searchAdapter;
	private List<Xuewei> searchList;
	ListView listView;
	TextView tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_xuewei);

		jingluoService = new JingluoService(this);
		searchList = new ArrayList<Xuewei>();

		ImageButton bton = (ImageButton) findViewById(R.id.bton);
		listView = (ListView) findViewById(R.id.listView);
		orderSearchInput = (EditText) findViewById(R.id.searchText);
		tv = (TextView) findViewById(R.id.tv);

		orderSearchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Trimming makes input of only spaces count as empty, which shows the message view
				// instead of running a query.
				search = orderSearchInput.getText().toString().trim();
				findDesignOrder(search);
			}
		});

		bton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	// 根据关键字进行查询
	public void findDesignOrder(String serch) {
		Log.e("msgs", "输入的搜索字为：" + serch);

		// Empty input hides the list and shows the message view without querying.
		if (serch == null || serch.equals("")) {
			listView.setVisibility(View.INVISIBLE);
			tv.setVisibility(View.VISIBLE);
			return;
		}

		searchList = new ArrayList<Xuewei>();
		jingluoService = new JingluoService(this);

		// The result replaces searchList, which the adapter and the click listener below both
		// read.
		searchList = jingluoService.findXueWeiBySearchname(serch);

		Log.e("msgs", "searchList大小为：" + searchList.size());

		if (searchList.size() > 0) {
			searchAdapter = new SearchAdapter(getApplicationContext(),
					searchList);
			listView.setAdapter(searchAdapter);
			listView.setVisibility(View.VISIBLE);
			tv.setVisibility(View.INVISIBLE);

			// 设置点击事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int postion, long arg3) {

					int ID = searchList.get(postion).getId();

					Intent intent = new Intent(SearchXueweiActivity.this,
							XueweiDetailActivity.class);
					// The detail screen receives the entry's id, not its list position.
					intent.putExtra("xuewei_ID", ID);
					startActivity(intent);
				}

			});

		} else {

			// No matches: the list is hidden and the message view shown, and the old adapter stays
			// attached while hidden.
			listView.setVisibility(View.INVISIBLE);
			tv.setVisibility(View.VISIBLE);

		}

	}

}
