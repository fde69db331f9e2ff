/*
 * Grid adapter over a caller-owned list of Xuewei, showing each item's getXuewei_Name in
 * item_sicked_xuewei. The cell's TextView is cached in a ViewHolder stored as the view's tag.
 */
package com.bridera.jingluoys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridera.jingluoys.domian.Xuewei;
import com.lanhe.jingluoys.R;

import java.util.List;

/**
 * 病症详情中的治疗穴位格子：显示穴位名
 */
public class SickedXueweiAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Xuewei> xuewei_list;

	public SickedXueweiAdapter(Context context, List<Xuewei> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.xuewei_list = list;
	}

	@Override
	public int getCount() {
		return xuewei_list.size();
	}

	@Override
	public Object getItem(int position) {
		return xuewei_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_sicked_xuewei, parent, false);
			holder.name = (TextView) view.findViewById(R.id.sicked_xuewei_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Text is set on every call, so a recycled cell never keeps a previous name.
		holder.name.setText(xuewei_list.get(position).getXuewei_Name());
		return view;
	}

	static class ViewHolder {
		TextView name;
	}
}
