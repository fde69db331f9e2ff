/*
 * Lists acupoints as "(order)name" rows and marks the row whose Xuewei_Name2 equals yuanxue. A
 * null or empty yuanxue marks no row. Rows reuse recycled views through ViewHolder, and getItem
 * returns only the position.
 */
package com.bridera.jingluoys.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridera.jingluoys.domian.Xuewei;
import com.lanhe.jingluoys.R;

import java.util.List;

/*
 * 测经络穴位页面
 */
public class JingluoXueweiAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Xuewei> xuewei_list;
	private String yuanxue;

	public JingluoXueweiAdapter(Context context, List<Xuewei> xuewei_list,
			String yuanxue) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.xuewei_list = xuewei_list;
		this.yuanxue = yuanxue;
	}

	@Override
	public int getCount() {
		return xuewei_list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_jingluo_xuewei_list, null);
			holder.name = (TextView) view.findViewById(R.id.xuewei_list_tv);
			holder.jingluo_test_xuewei_logo = (TextView) view
					.findViewById(R.id.jingluo_test_xuewei_logo);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Xuewei xuewei = xuewei_list.get(position);
		// e.g. orders 4 and Xuewei_Name2 "合谷" display "(4)合谷".
		holder.name.setText("(" + xuewei.getOrders() + ")"
				+ xuewei.getXuewei_Name2());
		// Hidden first, so a recycled view does not keep the mark on a row that does not match.
		holder.jingluo_test_xuewei_logo.setVisibility(View.GONE);
		// TextUtils.isEmpty covers both null and "", so equals is never called on null. The match
		// is an exact string comparison, and every row with an equal name is marked.
		if (!TextUtils.isEmpty(yuanxue)) {
			if (yuanxue.equals(xuewei.getXuewei_Name2())) {
				holder.jingluo_test_xuewei_logo.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	static class ViewHolder {
		TextView name;
		TextView jingluo_test_xuewei_logo;
	}
}
